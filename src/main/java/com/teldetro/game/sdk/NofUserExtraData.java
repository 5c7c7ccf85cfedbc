/*
 * Plain holder for role details that the game fills and passes to submitExtendData, as
 * ExampleActivity.submitRole does with data type 2. Every field starts as null or 0 until it is
 * set, and submitRole leaves roleCreateTime and profession unset. Level and money are strings, not
 * numbers, so the game formats them itself, e.g. setRoleLevel("1").
 */
package com.teldetro.game.sdk;

/**
 * 角色扩展信息，由游戏填写；dataType: 1 选服 2 创建角色 3 进入游戏 4 升级 5 退出
 */
public class NofUserExtraData {

    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    /**
     * A long that this class gives no unit for; it stays 0 when unset.
     */
    private long roleCreateTime;
    private String moneyNum;
    private String profession;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
