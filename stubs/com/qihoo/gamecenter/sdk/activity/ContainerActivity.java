// 360 game centre SDK stand-in (a sign-in and billing service, not rebuilt): lets the app run here.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/** 360界面的宿主；替身不打开界面，由Matrix直接应答 */
public class ContainerActivity extends Activity {
}
