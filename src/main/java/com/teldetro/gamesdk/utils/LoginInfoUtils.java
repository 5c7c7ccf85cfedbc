/*
 * Keeps a history of login accounts as a JSON file under the nof folder on external storage.
 * Reading loads the whole file and maps it through JsonUtility into HistoryLoginResult. Saving
 * reads that list, drops the given name, appends the new entry and overwrites the file. Both
 * methods are synchronized on the class, so a save's read-modify-write cannot interleave with
 * another read or save. Failures are only logged.
 */
package com.teldetro.gamesdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.teldetro.gamesdk.net.model.HistoryLoginResult;
import com.teldetro.gamesdk.net.model.LoginInfo;
import com.teldetro.gamesdk.net.utilss.json.JsonUtility;
import com.teldetro.gamesdk.net.utilss.reflection.ReflectionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Accounts saved on external storage, oldest first, in nof/login_info.json as {"data":[{"uname","pwd"}]}.
 */
public class LoginInfoUtils {

    private static File getFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), "nof"), "login_info.json");
    }

    /**
     * A mutable list, oldest first; null when nothing is saved or the file cannot be read.
     */
    public static synchronized List<LoginInfo> getLoginInfoFormSDCard() {
        File file = getFile();
        // A missing file or a directory at this path gives null, the same as a read failure.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks until end of stream, holding the whole file in memory before
            // parsing.
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            HistoryLoginResult saved = (HistoryLoginResult) JsonUtility.createStrongObjectFromJSON(
                    ReflectionUtils.discoverType(HistoryLoginResult.class), bytes.toString("UTF-8"));
            return saved.getData();
        } catch (Exception e) {
            Log.i("nof", "saved accounts unreadable: " + e);
            return null;
        }
    }

    /**
     * Saves the account as the newest entry, replacing an older entry of that name; the password is
     * kept only when savePassword is true.
     */
    public static synchronized void addLoginInfoToSDCard(Context context, String uname, String pwd,
                                                         boolean savePassword) {
        try {
            JSONArray array = new JSONArray();
            // This calls the synchronized reader while already holding the class lock, which works
            // because Java monitors are reentrant.
            List<LoginInfo> saved = getLoginInfoFormSDCard();
            if (saved != null) {
                for (LoginInfo info : saved) {
                    // Entries with a null name are dropped, and so is the existing entry with this
                    // name. Re-adding an account therefore moves it to the end as the newest; for
                    // example [a,b,c] plus b gives [a,c,b].
                    if (info.getUname() != null && !info.getUname().equals(uname)) {
                        array.put(new JSONObject().put("uname", info.getUname()).put("pwd", info.getPwd()));
                    }
                }
            }
            // Without savePassword the pwd is stored as an empty string rather than being left
            // out.
            array.put(new JSONObject().put("uname", uname).put("pwd", savePassword ? pwd : ""));
            File file = getFile();
            // The mkdirs result is ignored; if the folder cannot be made, opening the stream
            // throws and the save is only logged.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(new JSONObject().put("data", array).toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.i("nof", "account not saved: " + e);
        }
    }
}
