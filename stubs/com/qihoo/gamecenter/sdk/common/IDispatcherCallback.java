// 360 game centre SDK stand-in (a sign-in and billing service, not rebuilt): lets the app run here.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
