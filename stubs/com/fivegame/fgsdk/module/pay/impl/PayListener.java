// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.module.pay.impl;

import com.fivegame.fgsdk.module.user.bean.RetRecord;

public interface PayListener {
    void onPay(RetRecord rr);
}
