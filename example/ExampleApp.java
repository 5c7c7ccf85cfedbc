package example;

import android.app.Application;
import android.content.Context;

import com.teldetro.game.sdk.NofSDK;

/** The game's Application: hands its lifecycle to the SDK, nothing else. */
public class ExampleApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        NofSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NofSDK.getInstance().onAppCreate(this);
    }
}
