/*
 * Subclasses the SDK's entry activity and overrides both of its hooks with empty bodies, so it
 * adds no behaviour of its own.
 */
package com.raldania.herovsalien.qihoo.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.fivegame.fgsdk.tencent.FGSDKWXEntryActivity;

/**
 *
 * @Des 微信入口activity
 */

public class WXEntryActivity extends FGSDKWXEntryActivity {
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void afterOnNewIntent(Intent intent) {

    }
}
