/*
 * Keeps one row per user name in table gdt_user_login_info of the shared jyw.db database. Each row
 * records the day the name was first inserted and whether it has been uploaded. The constructor
 * creates the table if needed. insert adds a row only for names not yet stored, update sets the
 * upload flag, and query reads a row back as a UserBead, or null if there is none. Each method
 * opens the database and closes it again before returning, so no handle stays open between calls.
 */
package com.teldetro.gamesdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldetro.gamesdk.log.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBGDTUserInfo {

    private static final String DB_NAME = "jyw.db" ;
    private static final String TABLE_NAME = "gdt_user_login_info" ;
    private Context context;
    private SQLiteDatabase db;
    private static DBGDTUserInfo instance;

    /**
     * The first Context passed is kept in the single instance, and contexts passed later are
     * ignored.
     */
    public static DBGDTUserInfo getInstance(Context context){
        if(instance == null){
            instance = new DBGDTUserInfo(context);
        }
        return instance;
    }

    private DBGDTUserInfo(Context context){
        this.context = context;
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL(CREATE_TABLE);
        db.close();
    }

    public void insert(String userName){

        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

        // query opens and closes its own handle, so the insert below uses the one opened here.
        UserBean userBean = query(userName);
        // A name that is already stored keeps its first register_date and upload flag, so repeated
        // inserts change nothing.
        if(userBean != null){
            Log.i("nof","query user info:"+userBean.toString());
            db.close();
        }else {
            //在这里，将用户名和注册时间插入数据库
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            ContentValues values = new ContentValues() ;
            values.put("user_name" , userName) ;
            values.put("register_date" , date) ;
            values.put("has_upload", 0);
            db.insert(TABLE_NAME, null, values);
            db.close();
        }
    }

    public void update(String userName){
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues() ;
        values.put("has_upload", 1);
        // Marks every row with this name as uploaded; a name with no row leaves the table
        // unchanged.
        db.update(TABLE_NAME, values, "user_name=?", new String[]{userName});
        db.close();
    }

    public UserBean query(String userName){
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        UserBean userBean = null;
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where user_name=?",
                new String[]{userName});
        // Columns are read by position in CREATE_TABLE order: 1 user_name, 2 register_date, 3
        // has_upload. Adding or reordering columns there would break these reads.
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            userBean = new UserBean();
            userBean.setUserName(cursor.getString(1));
            userBean.setRegisertDate(cursor.getString(2));
            // Any stored value other than 1 reads as not uploaded.
            userBean.setHasUpload(cursor.getInt(3) == 1);
        }
        cursor.close();
        db.close();
        return userBean;
    }

    private static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "user_name TEXT," +
            "register_date TEXT," +
            "has_upload INTEGER"+
            ")";

    public class UserBean{
        private String userName;
        private String regisertDate;
        private boolean hasUpload;

        public boolean isHasUpload() {
            return hasUpload;
        }

        public void setHasUpload(boolean hasUpload) {
            this.hasUpload = hasUpload;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getRegisertDate() {
            return regisertDate;
        }

        public void setRegisertDate(String regisertDate) {
            this.regisertDate = regisertDate;
        }

        @Override
        public String toString() {
            return "UserBean{" +
                    "userName='" + userName + '\'' +
                    ", regisertDate='" + regisertDate + '\'' +
                    ", hasUpload=" + hasUpload +
                    '}';
        }
    }

    /**
     * Runs a standalone check of date arithmetic. Two day strings one day apart are parsed to
     * midnights, and their difference is printed next to 24*3600*1000 = 86400000 ms. The two match
     * unless a daylight-saving change falls between the days. Lenient parsing accepts the
     * one-digit month.
     */
    public static void main(String[] args) {

        try {
            String date = "2019-8-22";
            long currentTime = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
            long time1 = new SimpleDateFormat("yyyy-MM-dd").parse("2019-8-21").getTime();
            System.out.println(currentTime);
            System.out.println(time1);
            System.out.println( (currentTime - time1));
            System.out.println( 24L*3600L * 1000L);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
