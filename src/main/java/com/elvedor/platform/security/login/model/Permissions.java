package com.elvedor.platform.security.login.model;

/**
 * A permission of the user; its perm_code is the permission that Shiro checks.
 */
public class Permissions {
    private String perm_code;

    public String getPerm_code() {
        return perm_code;
    }

    public void setPerm_code(String perm_code) {
        this.perm_code = perm_code;
    }
}
