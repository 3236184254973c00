/*
 * Immutable value object carrying one role event. The nested builder collects fields through
 * chained setters, and build copies them into final fields. Nothing is validated, so build accepts
 * any subset of fields; Api.uploadGameEventInfo maps null ids to empty strings and passes the rest
 * on. A builder can be reused: each build takes a snapshot of its current fields, so later setter
 * calls do not change objects already built.
 */
package com.netease.yofun.external;

/**
 * One role event for Api.uploadGameEventInfo, built with GameEventInfoBuilder. Unset strings are
 * null, unset numbers 0 and an unset type null.
 */
public class GameEventInfo {
    private final String roleId;
    private final String roleName;
    private final String serverId;
    private final String serverName;
    private final long roleLevel;
    private final String partyName;
    private final long gameVipLevel;
    private final long gameMoney;
    private final GameEventType eventType;

    /**
     * Copies every builder field; because the constructor is private, instances come only from
     * build.
     */
    private GameEventInfo(GameEventInfoBuilder builder) {
        roleId = builder.roleId;
        roleName = builder.roleName;
        serverId = builder.serverId;
        serverName = builder.serverName;
        roleLevel = builder.roleLevel;
        partyName = builder.partyName;
        gameVipLevel = builder.gameVipLevel;
        gameMoney = builder.gameMoney;
        eventType = builder.eventType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public long getRoleLevel() {
        return roleLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public long getGameVipLevel() {
        return gameVipLevel;
    }

    public long getGameMoney() {
        return gameMoney;
    }

    /**
     * Null when the builder never set a type; Api then passes a null type on.
     */
    public GameEventType getEventType() {
        return eventType;
    }

    /**
     * Strings are wrapped in single quotes, so a null id prints as 'null'.
     */
    @Override
    public String toString() {
        return "GameEventInfo{eventType=" + eventType + ", roleId='" + roleId + "', roleName='" + roleName
                + "', serverId='" + serverId + "', serverName='" + serverName + "', roleLevel=" + roleLevel
                + ", partyName='" + partyName + "', gameVipLevel=" + gameVipLevel + ", gameMoney=" + gameMoney + "}";
    }

    /**
     * Setters return this for chaining; each call overwrites the earlier value, so the last call
     * for a field wins.
     */
    public static class GameEventInfoBuilder {
        private String roleId;
        private String roleName;
        private String serverId;
        private String serverName;
        private long roleLevel;
        private String partyName;
        private long gameVipLevel;
        private long gameMoney;
        private GameEventType eventType;

        public GameEventInfoBuilder() {
        }

        public GameEventInfoBuilder roleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public GameEventInfoBuilder roleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public GameEventInfoBuilder serverId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public GameEventInfoBuilder serverName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public GameEventInfoBuilder roleLevel(long roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public GameEventInfoBuilder partyName(String partyName) {
            this.partyName = partyName;
            return this;
        }

        public GameEventInfoBuilder gameVipLevel(long gameVipLevel) {
            this.gameVipLevel = gameVipLevel;
            return this;
        }

        public GameEventInfoBuilder gameMoney(long gameMoney) {
            this.gameMoney = gameMoney;
            return this;
        }

        public GameEventInfoBuilder eventType(GameEventType eventType) {
            this.eventType = eventType;
            return this;
        }

        /**
         * Calling build twice gives two independent objects holding the values the builder had at
         * each moment.
         */
        public GameEventInfo build() {
            return new GameEventInfo(this);
        }
    }
}
