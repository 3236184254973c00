/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

/**
 * The game's role data for setRoleData. The type is kept in the static typeId (0 role login,
 * 1 role created, 2 nothing to upload), which getTypeId reads, so the instance getter and the
 * static field always agree. Level and vip are strings the adapter parses as numbers.
 */
public class DJ_GameRoleInfo {
    public static int typeId;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vip;
    private String zoneId;
    private String zoneName;
    private String partyName;
    private long balance;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int type) {
        typeId = type;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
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

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    @Override
    public String toString() {
        return "DJ_GameRoleInfo{typeId=" + typeId + ", roleId='" + roleId + "', roleName='" + roleName
                + "', roleLevel='" + roleLevel + "', vip='" + vip + "', zoneId='" + zoneId + "', zoneName='"
                + zoneName + "', partyName='" + partyName + "', balance=" + balance + "}";
    }
}
