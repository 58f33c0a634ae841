// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.module.e;

/** 支付方式 */
public enum ePay {
    QIHOOPAY
}
