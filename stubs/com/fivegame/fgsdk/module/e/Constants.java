// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.module.e;

public class Constants {
    /** FG服务器地址，一个设置：默认指向本机的FG服务器 */
    public static final String DOMAIN_URL = System.getProperty("fg.domain.url", "http://127.0.0.1:18630");
}
