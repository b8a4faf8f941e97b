/*
 * Carries the role the game reports as nine string fields, each starting as "", so a fresh object
 * returns "" from every getter rather than null. The setters store what they are given, so a null
 * passed to one is returned by its getter.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * The role the game entered (gameStarted).
 */
public class ChannelGameInfo {
    private String gameUid = "";
    private String gameName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String balance = "";
    private String vipLevel = "";
    private String partyName = "";

    /**
     * Leaves every field at "", so a caller can set only the values it has and still read "" from
     * the rest.
     */
    public ChannelGameInfo() {
    }

    public String getGameUid() { return gameUid; }
    public void setGameUid(String gameUid) { this.gameUid = gameUid; }
    /** The role name. */
    public String getGameName() { return gameName; }
    /**
     * Stores the role name that getGameName returns, null included.
     */
    public void setGameName(String gameName) { this.gameName = gameName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
}
