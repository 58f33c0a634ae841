// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.bean;

import com.fivegame.fgsdk.module.user.impl.UserListener;

/** 第三方登录按钮：标题和点击后的监听 */
public class TPLoginBean {
    private String title;
    private UserListener listener;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public UserListener getListener() { return listener; }
    public void setListener(UserListener listener) { this.listener = listener; }
}
