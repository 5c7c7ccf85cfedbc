/*
 * Downloads an APK from a URL through the system DownloadManager and then opens the installer for
 * it. Callers chain setWeakActivity and setUpdateUrl, then build, which registers DownloadReceiver
 * for download-complete broadcasts, and then download, which enqueues the file into the app's
 * external Downloads directory and keeps its id in enqueueId. When the broadcast for that id
 * arrives, the receiver unregisters itself and calls installApk, first sending the user to the
 * unknown-sources settings on Android O and later if install permission is missing.
 * DownloadChangeObserver reads the same download's progress by enqueueId.
 */
package com.teldetro.gamesdk.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.teldetro.game.sdk.NofActivityCallbackAdapter;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.statistics.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateManager {

    public static class Builder {
        private DownloadReceiver downloadReceiver;

        private DownloadManager downloadManager;
        /**
         * Id returned by enqueue; the receiver and the observer use it to ignore every other
         * download.
         */
        private long enqueueId;
        /**
         * Target path of the current download; on Android N and later installApk builds its
         * content URI from this field, so download must have run before the broadcast arrives.
         */
        private File apkFile;
        private String updateUrl;
        private WeakReference<Activity> weakActivity;
        /**
         * Request code passed to the settings screen and matched in onActivityResult to tell its
         * result apart from other activity results.
         */
        private static final int REQUEST_INSTALL_PACKAGES = 9156;

        public Builder setWeakActivity(Activity activity) {
            this.weakActivity = new WeakReference<>(activity);
            return this;
        }

        public Builder setUpdateUrl(String url) {
            this.updateUrl = url;
            return this;
        }

        /**
         * The activity must already be set and still alive, since it is dereferenced without a
         * null check. The receiver is registered on that activity, so each build registers a new
         * one.
         */
        public Builder build() {
            downloadManager = (DownloadManager) weakActivity.get().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadReceiver = new DownloadReceiver();
            weakActivity.get().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            return this;
        }

        private String getApkName(String url){
            // The greedy prefix consumes up to the last slash and the group takes the rest up to a
            // trailing apk, so a URL ending in /dl/game_v2.apk gives game_v2.apk; a URL with no
            // such part falls back to app.apk.
            String regular = ".*/(.*.apk)";
            Pattern r = Pattern.compile(regular);
            Matcher m = r.matcher(url);
            if(m.find()){
                return m.group(1);
            }
            return "app.apk";
        }

        public void download() {
            if (TextUtils.isEmpty(updateUrl)) {
                throw new NullPointerException("updateUrl 不能为空");
            }
            if (weakActivity == null) {
                throw new NullPointerException("需要传入Activity");
            }
            if (downloadReceiver == null) {
                throw new RuntimeException("先调用build()方法初始化");
            }

            Uri uri = Uri.parse(updateUrl);
            String apkName = getApkName(updateUrl);

            File apkParentDir = weakActivity.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            apkFile = new File(apkParentDir, apkName);
            Log.i("nof","apkFile:"+apkFile);
            // Removing an earlier file at this path keeps a stale APK from sitting where apkFile
            // points, which is the file installed on Android N and later.
            if(apkFile.exists()){
                Log.i("nof","del old apk");
                apkFile.delete();
            }

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(CommonFunctionUtils.getAppName(weakActivity.get()));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(weakActivity.get(), Environment.DIRECTORY_DOWNLOADS, apkName);
            request.setMimeType("application/vnd.android.package-archive");
            enqueueId = downloadManager.enqueue(request);
            Log.i("nof","enqueueId:"+enqueueId);
        }

        private void installApk(Context context,Intent intent){
            long downloadApkId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.i("nof","downloadApkId:"+downloadApkId);
            Intent install = new Intent();
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setAction(Intent.ACTION_VIEW);
            // A failed download also sends the completion broadcast; only a successful one installs.
            if (downloadApkId == enqueueId && queryDownloadedApk(context, downloadApkId) != null) {
                Uri uri = null;
                // Below Android M the DownloadManager supplies its own URI for the file.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    uri = downloadManager.getUriForDownloadedFile(downloadApkId);
                }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    File apkFile = queryDownloadedApk(context, downloadApkId);
                    uri = Uri.fromFile(apkFile);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String fileProviderName = context.getPackageName()+".nofFileProvider";
                    Log.i("nof","fileProviderName:"+fileProviderName);
                    uri = FileProvider.getUriForFile(context,fileProviderName, apkFile);
                }
                Log.i("nof","uri:"+uri);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(install);
            }
        }

        /**
         * Returns null for id -1, for a download not in the successful state, or when its local
         * URI is empty, which is how installApk tells a failed download from a finished one. The
         * cursor is closed whenever the query returns one.
         */
        private File queryDownloadedApk(Context context, long downloadId) {
            File targetApkFile = null;
            DownloadManager downloader = (DownloadManager) context.
                    getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadId != -1) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                Cursor cur = downloader.query(query);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (!TextUtils.isEmpty(uriString)) {
                            targetApkFile = new File(Uri.parse(uriString).getPath());
                        }
                    }
                    cur.close();
                }
            }
            return targetApkFile;
        }

        public class DownloadReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Log.i("nof","receive a download complete info");
                // Completion broadcasts for other downloads are ignored, so the receiver stays
                // registered for this one.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueueId) {
                    return;
                }
                // Unregistering here makes the receiver one-shot; another download needs a new
                // build.
                context.unregisterReceiver(downloadReceiver);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                    if(!haveInstallPermission){
                        // The callback keeps context and intent so the install can resume once the
                        // user returns from settings; any other result for this request code only
                        // shows a toast asking to allow the install.
                        NofSDK.getInstance().setActivityCallback(new NofActivityCallbackAdapter() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                super.onActivityResult(requestCode, resultCode, data);
                                if(requestCode == REQUEST_INSTALL_PACKAGES && resultCode ==  Activity.RESULT_OK){
                                    installApk(context,intent);
                                }else if(requestCode == REQUEST_INSTALL_PACKAGES){
                                    ToastUtils.toastShow(context,"为了游戏能够正常升级，请允许安装未知来源应用");
                                }
                            }
                        });
                        ((Activity)context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName())),REQUEST_INSTALL_PACKAGES);
                    }else{
                        installApk(context,intent);
                    }
                }else{
                    installApk(context,intent);
                }

            }
        }


        public class DownloadChangeObserver extends ContentObserver {
            public DownloadChangeObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateView();
            }

            /**
             * Divides bytes so far by the total as floats, so 512000 of 1024000 logs 0.5; if the
             * row is missing both stay zero and the ratio logs NaN.
             */
            private void updateView() {
                int byteDownload = 0;
                float bytesAll = 0.0f;
                DownloadManager.Query query = new DownloadManager.Query()
                        .setFilterById(enqueueId);
                Cursor c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    byteDownload = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    bytesAll = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                }

                if (c != null) {
                    c.close();
                }
                Log.i("nof","has download size:"+byteDownload);
                Log.i("nof","has download:" + (byteDownload / bytesAll));
            }
        }

    }
}
