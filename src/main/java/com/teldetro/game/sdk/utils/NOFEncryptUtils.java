/*
 * Gives the SDK layer MD5 hashing by passing the string straight to MD5.getMD5String.
 */
package com.teldetro.game.sdk.utils;

import com.teldetro.gamesdk.net.utilss.MD5;

public class NOFEncryptUtils {

    /**
     * 32 位小写 MD5
     */
    public static String md5(String source) {
        return MD5.getMD5String(source);
    }
}
