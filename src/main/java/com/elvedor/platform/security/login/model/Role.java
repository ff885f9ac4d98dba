package com.elvedor.platform.security.login.model;

/**
 * A role of the user; its remark is the role name that Shiro checks.
 */
public class Role {
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
