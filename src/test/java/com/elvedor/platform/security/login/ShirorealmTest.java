package com.elvedor.platform.security.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elvedor.platform.security.login.model.Permissions;
import com.elvedor.platform.security.login.model.Role;

import java.util.Arrays;
import java.util.Collections;

import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.junit.Test;

public class ShirorealmTest {

    @Test
    public void addRoleAndAddPermissionSkipNullAndEmptyNames() {
        Shirorealm realm = new Shirorealm();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        assertSame(info, realm.addRole(Arrays.asList(role("admin"), role(null), role("")), info));
        assertSame(info, realm.addPermission(Arrays.asList(perm("p_edit"), perm(null), perm("")), info));
        assertEquals(Collections.singleton("admin"), info.getRoles());
        assertEquals(Collections.singleton("p_edit"), info.getStringPermissions());
    }

    private static Role role(String remark) {
        Role role = new Role();
        role.setRemark(remark);
        return role;
    }

    private static Permissions perm(String code) {
        Permissions perm = new Permissions();
        perm.setPerm_code(code);
        return perm;
    }
}
