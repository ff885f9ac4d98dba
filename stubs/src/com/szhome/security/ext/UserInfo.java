/*
 * Stand-in for the auth system's own user info class, which is not to be had here: the
 * setters that Shirorealm.parseUserInfo calls and the getters the program reads, nothing else.
 */
package com.szhome.security.ext;

import java.util.Collection;
import java.util.List;

public class UserInfo {
    private List<String> devolveUserIDs;
    private String email;
    private String emerPhone;
    private String empNo;
    private String fax;
    private String gender;
    private Boolean historyUser;
    private String homePhone;
    private String hrUserID;
    private String imAccount;
    private String mobileTel;
    private String nickName;
    private String officeTel;
    private String orderNum;
    private String organID;
    private Boolean organLeader;
    private String organName;
    private String password;
    private String positionID;
    private String relBureau;
    private String relBureauChnName;
    private String relBureauCode;
    private String relBureauDataCode;
    private Collection<String> relGroups;
    private String userAccount;
    private String userID;
    private String userName;
    private List<String> userPermList;
    private Boolean valid;

    public void setDevolveUserIDs(List<String> devolveUserIDs) {
        this.devolveUserIDs = devolveUserIDs;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmerPhone(String emerPhone) {
        this.emerPhone = emerPhone;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHistoryUser(Boolean historyUser) {
        this.historyUser = historyUser;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setHrUserID(String hrUserID) {
        this.hrUserID = hrUserID;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public void setMobileTel(String mobileTel) {
        this.mobileTel = mobileTel;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrganID() {
        return organID;
    }

    public void setOrganID(String organID) {
        this.organID = organID;
    }

    public void setOrganLeader(Boolean organLeader) {
        this.organLeader = organLeader;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPositionID(String positionID) {
        this.positionID = positionID;
    }

    public void setRelBureau(String relBureau) {
        this.relBureau = relBureau;
    }

    public void setRelBureauChnName(String relBureauChnName) {
        this.relBureauChnName = relBureauChnName;
    }

    public void setRelBureauCode(String relBureauCode) {
        this.relBureauCode = relBureauCode;
    }

    public void setRelBureauDataCode(String relBureauDataCode) {
        this.relBureauDataCode = relBureauDataCode;
    }

    public void setRelGroups(Collection<String> relGroups) {
        this.relGroups = relGroups;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPermList(List<String> userPermList) {
        this.userPermList = userPermList;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }
}
