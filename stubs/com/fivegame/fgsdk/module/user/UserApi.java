// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.module.user;

import com.fivegame.fgsdk.module.user.bean.RetRecord;
import com.fivegame.fgsdk.module.user.impl.UserLoginOutListener;

public class UserApi {
    /** 结束FG登录（替代的SDK不保存登录状态），然后回调 */
    public static void sureLoginOut(UserLoginOutListener listener) {
        listener.onLoginOut(new RetRecord(1001, "已退出", null));
    }
}
