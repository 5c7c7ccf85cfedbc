package com.teldetro.gamesdk;

import android.os.Handler;

/**
 * Callbacks of the SDK's own platform: login/logout and pay results, and the handler that
 * hears register results (0 success, -260 failure).
 */
public class NofCallBackListener {

    public static Handler mRegisterListener;

    public interface OnLoginProcessListener {
        /** 1 success (NofBaseInfo.gSessionObj is set), -5 wrong account or password, -100 failure. */
        void finishLoginProcess(int code);

        void finishLogoutProcess(int code);
    }

    public interface OnPayProcessListener {
        /** 0 success, anything else failure. */
        void finishPayProcess(int code);
    }
}
