// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.module.gamerole;

/** 游戏角色；取不到的帮派和VIP按360的规则填"无"和"0" */
public class GameRoleInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String level;
    private String partyName = "无";
    private String vip = "0";

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getPartyName() { return partyName; }
    public String getVip() { return vip; }
}
