package com.raldania.herovsalien.qihoo.comm;

import com.fivegame.fgsdk.module.e.Constants;

/**
 * 360平台配置
 */
public class QihooConfig {

    // FG服务器：用360的access_token换取360用户信息
    public static final String QIHOO_GET_USER_INFO_URL = Constants.DOMAIN_URL + "/api/appsdk/qihoouserinfo";
}
