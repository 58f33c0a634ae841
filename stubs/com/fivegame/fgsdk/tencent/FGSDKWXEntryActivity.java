// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** 微信打开的入口activity：交给钩子后关闭 */
public abstract class FGSDKWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        afterOnCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        afterOnNewIntent(intent);
        finish();
    }

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    protected abstract void afterOnNewIntent(Intent intent);
}
