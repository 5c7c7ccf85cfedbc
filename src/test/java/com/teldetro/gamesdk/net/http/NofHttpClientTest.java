/*
 * Checks how NofHttpClient delivers results to callbacks, using the test server. A string request
 * must call onStart and then onSuccess with the trimmed body. Failing requests must reach
 * onFailure only, never onSuccess. awaitEvents waits until events holds exactly the given count,
 * so any extra or missing callback stalls or fails the check.
 */
package com.teldetro.gamesdk.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teldetro.gamesdk.net.model.ThirdOrderIDBean;
import com.teldetro.gamesdk.net.service.PayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;
import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NofHttpClientTest {
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void setUp() {
        TestServer.use();
    }

    @After
    public void tearDown() {
        TestServer.release();
    }

    private void awaitEvents(final int count) {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with equality, so an extra callback would overshoot the count and the
                // wait would never succeed.
                return events.size() == count;
            }
        }, 20000);
    }

    @Test
    public void stringBodyIsTrimmedAndFailuresNeverReachOnSuccess() {
        PayService.getInstance().getLoginPlatformFlag("1001", "67", "0", "0", new NofHttpCallBack<String>() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(String result) {
                events.add(result);
            }
        });
        awaitEvents(2);
        // onStart is called before onSuccess, and the body arrives as "1" with no surrounding
        // whitespace.
        assertEquals("[start, 1]", events.toString());

        NofHttpCallBack<ThirdOrderIDBean> order = new NofHttpCallBack<ThirdOrderIDBean>() {
            @Override
            public void onSuccess(ThirdOrderIDBean result) {
                events.add(result);
            }

            @Override
            public void onFailure(Exception e) {
                events.add(e);
            }
        };
        // a missing page (404), then a body that is not JSON ("-1": bad sign)
        NofHttpClient.getInstance().post(SdkServer.HOST + "/none.php", new NofHttpParams(), order);
        NofHttpParams bad = new NofHttpParams();
        bad.put("do", "login_type");
        // This request carries only the do field and no sign, so the server replies with a body
        // that is not JSON.
        NofHttpClient.getInstance().post(SdkServer.HOST + "/user/state.php", bad, order);
        awaitEvents(4);
        assertTrue(events.get(2) instanceof Exception);
        assertTrue(events.get(3) instanceof Exception);
        // The two requests run concurrently, so the 404 failure can land in either position.
        assertTrue(events.get(2).toString().contains("404") || events.get(3).toString().contains("404"));
    }
}
