/*
 * A serializable holder of the paying player's game uid, server and role, filled through the
 * setters and read by the pay plug-in; PDAppInfoUtils keeps the current one.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * The paying player: game user id, server and role.
 */
public class PDPayUserInfo implements Serializable {

    /**
     * Every field starts null, and the setters store values as given, with no checks.
     */
    private String gameUid;
    private String serverName;
    private String serverId;
    private String roleId;
    private String rolename;

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }
}
