// Stand-in for Tencent YSDK's ePlatform (the sign-in platforms); the ordinal is the platform number.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, QQ, WX;

    public static ePlatform getEnum(int platform) {
        for (ePlatform p : values()) {
            if (p.ordinal() == platform) {
                return p;
            }
        }
        return None;
    }
}
