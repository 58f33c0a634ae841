// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.module.e;

/** 第三方登录类型 */
public enum eLogin {
    QIHOO
}
