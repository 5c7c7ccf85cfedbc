// Stand-in for Jiguang core's JCoreInterface (the reporting service): records every report it is given.
package cn.jiguang.api;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JCoreInterface {

    /** Each report as {data, sdkType}, oldest first. */
    public static final List<Object[]> reports = new CopyOnWriteArrayList<Object[]>();

    public static void reportHttpData(Context context, Object data, String sdkType) {
        Log.i("nof", "report " + sdkType + ": " + data);
        reports.add(new Object[] {data, sdkType});
    }
}
