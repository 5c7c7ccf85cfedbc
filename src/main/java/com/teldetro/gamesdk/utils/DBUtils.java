/*
 * Stores one registration record per user id in table log_user of the shared jyw.db database. Each
 * record holds the registration type plus success and upload flags, kept as 1 or 0. insert works
 * as an upsert: it checks through query, then either inserts a new row or overwrites every field
 * of the existing one through update. query never returns null. A UserBead with an empty user id,
 * type "account" and both flags false stands for a missing row.
 */
package com.teldetro.gamesdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DBUtils {

    private static final String DB_NAME = "jyw.db" ;
    private static final String TABLE_NAME = "log_user" ;
    private Context context;
    private SQLiteDatabase db;
    private static DBUtils instance;

    /**
     * Only the first Context is stored; later calls get the same instance whatever context they
     * pass.
     */
    public static DBUtils getInstance(Context context){
        if(instance == null){
            instance = new DBUtils(context);
        }
        return instance;
    }

    private DBUtils(Context context){
        this.context = context;
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL(CREATE_TABLE);
        db.close();
    }

    public void insert(String userId, String type, boolean isSuccess , boolean hasUpload){

         db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        UserBead userBead = query(userId);
        // Example: insert("u1", "phone", true, false) on an empty table adds a row with 1 and 0. A
        // later insert("u1", "account", false, true) replaces it in place with account, 0 and 1,
        // so no second row appears.
        if(!TextUtils.isEmpty(userBead.getUserId())){
            // Closed first because update assigns a fresh handle to db.
            db.close();
            update(userId, type  , isSuccess , hasUpload);
        }else {
            //在这里，将账号和注册信息插入数据库
            ContentValues values = new ContentValues() ;
            int suc = isSuccess ? 1:0;
            int upload = hasUpload ? 1:0;
            values.put("user_id" , userId) ;
            values.put("user_register_type" , type) ;
            values.put("is_success" , suc) ;
            values.put("has_upload" , upload) ;
            db.insert(TABLE_NAME, null, values);
            db.close();
        }
    }

    /**
     * Rewrites every column of the rows that match the id, including user_id with its same value.
     * Each boolean maps true to 1 and false to 0.
     */
    private void update(String userId, String type, boolean isSuccess , boolean hasUpload){
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        int suc = isSuccess ? 1:0;
        int upload = hasUpload ? 1:0;
        ContentValues values = new ContentValues() ;
        values.put("user_id" , userId) ;
        values.put("user_register_type" , type) ;
        values.put("is_success" , suc) ;
        values.put("has_upload" , upload) ;
        db.update(TABLE_NAME, values, "user_id=?", new String[]{userId});
        db.close();
    }

    public UserBead query(String userId){
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where user_id=?",
                new String[]{userId});
        // The row count, and later the resulting bean, are printed to standard output on each
        // lookup.
        System.out.println(cursor.getCount());
        cursor.moveToFirst();
        UserBead userBead = new UserBead();
        if(cursor.getCount() > 0){
            // Columns are read by position in CREATE_TABLE order: 1 user_id, 2 user_register_type,
            // 3 is_success, 4 has_upload. Any flag value other than 1 reads as false.
            userBead.setUserId(cursor.getString(1));
            userBead.setType(cursor.getString(2));
            userBead.setSuccess(cursor.getInt(3) == 1);
            userBead.setHasUpload(cursor.getInt(4) == 1);
        }
        cursor.close();
        db.close();
        System.out.println(userBead.toString());

        return userBead;
    }

    private static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "user_id TEXT," +
            "user_register_type TEXT," +
            "is_success INTEGER,"+
            "has_upload INTEGER"+
            ")";


    public class UserBead{

        /**
         * These defaults stand for a missing row. insert tests for an empty id to decide whether
         * the user exists, so a record stored with an empty id is also treated as missing and
         * inserted again.
         */
        private String userId = "";
        private String type = "account";
        private boolean isSuccess = false;
        private boolean hasUpload = false;

        public boolean isHasUpload() {
            return hasUpload;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public void setHasUpload(boolean hasUpload) {
            this.hasUpload = hasUpload;
        }

        public String getUserId() {
            return userId;
        }

        public String getType() {
            return type;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        @Override
        public String toString() {
            return "UserBean{" +
                    "userId='" + userId + '\'' +
                    ", type='" + type + '\'' +
                    ", isSuccess=" + isSuccess +
                    ", hasUpload=" + hasUpload +
                    '}';
        }
    }
}
