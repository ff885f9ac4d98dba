/*
 * Holds the signed-in user's id, name, role and permission lists and an extra-data map as plain
 * fields, with no checks or logic. After sign-in the realm keeps it in the HTTP session under
 * "user", and its role remarks and permission codes feed Shiro's checks.
 */
package com.elvedor.platform.security.login.model;

import java.util.List;
import java.util.Map;

/**
 * The signed-in user as the auth service sends it; json-lib fills it through the setters.
 */
public class User {
    private String user_id;
    private String user_name;
    private List<Role> rolelist;
    private List<Object> grouplist;
    private List<Permissions> permlist;
    /**
     * After sign-in this equals what ExtendServiceImpl.addExtendMap returns for user_id.
     */
    private Map<Object,Object> expdata;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Getters return the stored list itself, not a copy; HelloWorldTest relies on this with
     * assertSame.
     */
    public List<Role> getRolelist() {
        return rolelist;
    }

    public void setRolelist(List<Role> rolelist) {
        this.rolelist = rolelist;
    }

    public List<Object> getGrouplist() {
        return grouplist;
    }

    public void setGrouplist(List<Object> grouplist) {
        this.grouplist = grouplist;
    }

    public List<Permissions> getPermlist() {
        return permlist;
    }

    public void setPermlist(List<Permissions> permlist) {
        this.permlist = permlist;
    }

    public Map<Object,Object> getExpdata() {
        return expdata;
    }

    public void setExpdata(Map<Object,Object> expdata) {
        this.expdata = expdata;
    }
}
