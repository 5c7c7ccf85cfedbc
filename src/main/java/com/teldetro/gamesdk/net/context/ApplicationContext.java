package com.teldetro.gamesdk.net.context;

import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.StringHelper;
import com.teldetro.gamesdk.statistics.util.Util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide device id (UDID) and the key the server hands out to encrypt it.
 */
public class ApplicationContext {

    private static ApplicationContext instance;

    public String UDID;
    private SecretKeySpec privateKey;

    public static synchronized ApplicationContext shareContext() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        if (StringHelper.isBlank(instance.UDID) && NofBaseInfo.gContext != null) {
            instance.UDID = Util.getDeviceParams(NofBaseInfo.gContext);
        }
        return instance;
    }

    /**
     * Builds the AES key (the MD5 of the server's key text) that encryptUDID uses from now on.
     */
    public void constructPrivateKey(String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
        privateKey = new SecretKeySpec(raw, "AES");
    }

    /**
     * Null while the server has given no key.
     */
    public SecretKeySpec getPrivateKey() {
        return privateKey;
    }
}
