// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.bean;

/** 第三方平台用户，FG登录时提交 */
public class LoginBean {
    private String openid;
    private String nickname;
    private String headico;

    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getHeadico() { return headico; }
    public void setHeadico(String headico) { this.headico = headico; }
}
