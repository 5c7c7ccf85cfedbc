/*
 * Counts logins per user name in table log_user_login_count of the shared jyw.db database. insert
 * looks the name up through query. If no row exists it writes a new one with count 1; otherwise it
 * closes its handle and calls update with the stored count plus one. query always returns a
 * UserBead, and a null user name in it means no row exists.
 */
package com.teldetro.gamesdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DBUserLoginCount {

    private static final String DB_NAME = "jyw.db" ;
    private static final String TABLE_NAME = "log_user_login_count" ;
    private Context context;
    private SQLiteDatabase db;
    private static DBUserLoginCount instance;

    /**
     * Only the first Context is stored; later calls reuse the instance whatever their argument.
     */
    public static DBUserLoginCount getInstance(Context context){
        if(instance == null){
            instance = new DBUserLoginCount(context);
        }
        return instance;
    }

    private DBUserLoginCount(Context context){
        this.context = context;
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL(CREATE_TABLE);
        db.close();
    }

    public void insert(String userName){

         db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        UserBead userBead = query(userName);
        // Example: the first call finds no row and inserts count 1. The next call finds count 1
        // and stores 2, then 3, and so on.
        int loginCount = userBead.getLoginCount();
        // An empty user name is never treated as existing, so each insert with one adds another
        // row with count 1.
        if(!TextUtils.isEmpty(userBead.getUserName())){
            // Closed first because update reassigns db to a fresh handle, which would otherwise
            // leave this one unclosed.
            db.close();
            update(userName , loginCount+1);
        }else {
            //在这里，将账号和登录次数插入数据库
            ContentValues values = new ContentValues() ;
            values.put("user_name" , userName) ;
            values.put("login_count" , 1) ;
            db.insert(TABLE_NAME, null, values);
            db.close();
        }
    }

    private void update(String userName ,int count){
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues() ;
        values.put("user_name" , userName) ;
        values.put("login_count" , count) ;
        db.update(TABLE_NAME, values, "user_name=?", new String[]{userName});
        db.close();
    }

    public UserBead query(String userName){
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where user_name=?",
                new String[]{userName});
        // Prints the number of matching rows to standard output on every lookup.
        System.out.println(cursor.getCount());
        cursor.moveToFirst();
        UserBead userBead = new UserBead();
        if(cursor.getCount() > 0){
            // Columns are read by position in CREATE_TABLE order: 1 user_name, 2 login_count. With
            // no row, the bead keeps a null name and count 0.
            userBead.setUserName(cursor.getString(1));
            userBead.setLoginCount(cursor.getInt(2));
        }
        cursor.close();
        db.close();
        return userBead;
    }

    private static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "user_name TEXT," +
            "login_count INTEGER"+
            ")";


    public class UserBead{

        private String userName;
        private int loginCount = 0;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getLoginCount() {
            return loginCount;
        }

        public void setLoginCount(int loginCount) {
            this.loginCount = loginCount;
        }

        @Override
        public String toString() {
            return "UserBean{" +
                    "userName='" + userName + '\'' +
                    ", loginCount=" + loginCount +
                    '}';
        }
    }
}
