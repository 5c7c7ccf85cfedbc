package com.teldetro.gamesdk.net.service;

import android.util.Base64;

import com.teldetro.gamesdk.net.context.ApplicationContext;
import com.teldetro.gamesdk.net.net.HttpCallResult;
import com.teldetro.gamesdk.net.net.HttpUtility;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared request plumbing of LoginService and SystemService.
 */
public class BaseService {

    /**
     * Never throws and never returns null; a failed call has a null result and its error kept.
     */
    protected HttpCallResult callHttpRequestAndResponse(String url, String charset, String params,
                                                        HttpUtility.HttpMethod method) {
        return HttpUtility.request(url, charset, params, method);
    }

    /**
     * Throws when the call itself failed (no connection, non-2xx status, no body); server "ret"
     * codes are left to the caller.
     */
    protected void transformsException(HttpCallResult result) throws Exception {
        if (result.exception != null) {
            throw result.exception;
        }
        if (result.statusCode < 200 || result.statusCode > 299 || result.result == null) {
            throw new Exception("request failed: " + result);
        }
    }

    /**
     * The device id sent as "uuid": plain while the server has given no key, else URL-safe Base64
     * (no wrap, no padding) of AES/ECB/PKCS5Padding with ApplicationContext's key.
     */
    protected String encryptUDID() throws Exception {
        ApplicationContext context = ApplicationContext.shareContext();
        String udid = context.UDID == null ? "" : context.UDID;
        SecretKeySpec key = context.getPrivateKey();
        if (key == null) {
            return udid;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(udid.getBytes(Charset.forName("UTF-8"))),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
