/*
 * Stand-in for Tencent GDT (广点通) user-action tracking, com.qq.gdt.action.GDTAction.
 * Ad tracking is not rebuilt: it keeps the action set it was initialised with and records
 * every action it is given, in order, for tests to read.
 */
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {

    public static String actionSetId;
    public static String secretKey;
    private static final List<String> actions = new ArrayList<String>();

    public static synchronized void init(Context context, String userActionSetId, String appSecretKey) {
        actionSetId = userActionSetId;
        secretKey = appSecretKey;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static synchronized void logAction(String actionType, JSONObject actionParam) {
        actions.add(actionParam == null ? actionType : actionType + " " + actionParam);
    }

    /** What was recorded: "TYPE" or "TYPE {params json}", oldest first; clears the record. */
    public static synchronized List<String> takeActions() {
        List<String> copy = new ArrayList<String>(actions);
        actions.clear();
        return copy;
    }
}
