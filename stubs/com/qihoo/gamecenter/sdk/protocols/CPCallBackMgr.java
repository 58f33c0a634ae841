// 360 game centre SDK stand-in (a sign-in and billing service, not rebuilt): lets the app run here.
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String functionParams);
    }
}
