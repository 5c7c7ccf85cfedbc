/*
 * Hosts a game screen that drives the connect SDK: onCreate hands the SDK this Activity, the saved
 * state and a callback whose five methods each append one line to events. pay and submitRole build
 * request objects and pass them to the same SDK instance, and the lifecycle overrides forward
 * resume, pause, destroy, activity results and permission results to it. ExampleRun polls events
 * to learn that a callback has fired, which is why each line starts with the callback's name.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofUserExtraData;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.game.sdk.verify.NofUToken;

/** A game's Activity doing only the host's part: init, callbacks, pay and role data, lifecycle forwards. */
public class ExampleActivity extends Activity {
    /**
     * One SDK instance taken at construction; ExampleRun also calls sdkLogin, setFcm, sdkLogout
     * and sdkExit on it directly.
     */
    final NofConnectSDK sdk = NofConnectSDK.getInstance();
    /**
     * Copy-on-write, so the test can iterate a snapshot while callbacks add entries without a
     * ConcurrentModificationException.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();

    private void print(String event) {
        events.add(event);
        System.out.println("game: " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk.initSDK(this, savedInstanceState, new NofConnectSDK.NofSDKCallBack() {
            @Override
            public void onInitResult(int result) {
                print("onInitResult " + result);
            }

            @Override
            public void onPayResult(int result) {
                print("onPayResult " + result);
            }

            @Override
            public void onLogoutResult(int result) {
                print("onLogoutResult " + result);
            }

            @Override
            public void onExit(boolean isExit) {
                print("onExit " + isExit);
            }

            @Override
            public void onLoginResult(NofUToken token) {
                // The text starts with onLoginResult, so the prefix match in ExampleRun.until
                // finds it whatever the token fields hold.
                print("onLoginResult " + token.isSuc() + " " + token.getUserID() + " " + token.getUsername());
            }
        });
    }

    /**
     * The fixed order fields surround the given price, and ExampleRun passes 6; the outcome
     * arrives later through onPayResult, not as a return value.
     */
    public void pay(int price) {
        NofPayParams params = new NofPayParams();
        params.setPrice(price);
        params.setProductName("60金币");
        params.setServerId("1");
        params.setRoleName("勇者");
        params.setExtension("game-order-1");
        sdk.sdkPay(this, params);
    }

    /**
     * type uses NofUserExtraData's data type codes; ExampleRun sends 2, the create-role code.
     */
    public void submitRole(int type) {
        NofUserExtraData data = new NofUserExtraData();
        data.setDataType(type);
        data.setServerID("1");
        data.setServerName("一区");
        data.setRoleID("r1");
        data.setRoleName("勇者");
        data.setRoleLevel("1");
        data.setMoneyNum("0");
        sdk.submitExtendData(this, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        // The order is the reverse of onResume: the SDK hears pause and destroy before the
        // framework's own handling, and hears resume after super has run.
        sdk.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
