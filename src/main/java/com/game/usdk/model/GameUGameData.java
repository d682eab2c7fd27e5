/*
 * Plain data holder for one role data report. DataReportManager.reportGameData maps each field to
 * a form parameter.
 */
package com.game.usdk.model;

/**
 * 游戏角色数据上报。dataType 取 1000(登录后进入游戏前)、1001(选服)、1002(创角)、
 * 1003(进入游戏)、1004(角色升级)。
 */
public class GameUGameData {
    /**
     * Sent as data_type.
     */
    private int dataType;
    /**
     * zoneId and zoneName are sent as server_id and server_name.
     */
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    /**
     * partyName, vipLevel, roleCTime and roleLevelMTime are sent as party_name, vip_level,
     * role_ctime and role_level_mtime. A null value is sent as "".
     */
    private String partyName;
    private String vipLevel;
    /**
     * balance, roleLevel and power are ints sent as decimal text; an unset value is sent as "0".
     */
    private int balance;
    private int roleLevel;
    private int power;
    private String roleCTime;
    private String roleLevelMTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }
}
