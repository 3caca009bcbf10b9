/*
 * Creates and versions the app's local SQLite database, named by DB_NAME, with three tables: image
 * rows keyed by an autoincrement id, workOrder rows, and picture_metadata rows that have no
 * primary key and are matched to images by their key text. getInstance lazily builds one shared
 * helper and hands out its database. The first open of a fresh file runs onCreate, which stores
 * the handle in db before createTable uses it. A file at an older version goes through onUpgrade
 * instead.
 */
package com.velrelin.remotedetetion.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrelin.remotedetetion.util.LogUtil;

/**
 * 数据库访问帮助类
 * 
 */
@TargetApi(11)
public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Set only in onCreate so that createTable, which takes no argument, can reach the database
     * being created.
     */
    private SQLiteDatabase db;

    // 传入的 version 被忽略，始终使用 DB_VERSION
    public DBOpenHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        createTable();
    }

    /**
     * Each statement uses "if not exists", so running it on a file that already has the tables
     * leaves them untouched.
     */
    private void createTable() {
        db.execSQL(
                "create table if not exists " +
                        IMAGE_TABLE_NAME +
                        "" +
                        "( " +
                        "id integer PRIMARY KEY autoincrement , " +
                        "key text, " +
                        "orderid integer, " +
                        "serverOrderId integer, " +
                        "part text, " +
                        "localurl text, " +
                        "qnurl text, " +
                        "imgdata blob, " +
                        "thumbdata blob, " +
                        "ismust integer, " +
                        "groupName text, " +
                        "other text, " +
                        "create_time  datetime default current_timestamp  " +
                        ") ");

        db.execSQL(
                "create table if not exists " +
                        ORDER_TABLE_NAME +
                        "( " +
                        "id integer PRIMARY KEY autoincrement , " +
                        "username text, " +
                        "status integer, " +
                        "remark text, " +
                        "price integer, " +
                        "serverOrderId integer, " +
                        "can_upload integer, " +
                        "back_reason text , " +
                        "back_order_no text , " +
                        "back_time text , " +
                        "back_picture text , " +
                        "create_time  datetime default current_timestamp , " +
                        "update_time  datetime default current_timestamp  " +
                        ")"
        );

        db.execSQL(
                "create table if not exists " +
                        PICTURE_METADATA_TABLE_NAME +
                        "( " +
                        "key text , " +
                        "groupName text, " +
                        "display text, " +
                        "least text , " +
                        "most text , " +
                        "sample text , " +
                        "mask text , " +
                        "require text , " +
                        "todo text , " +
                        "create_time  datetime default current_timestamp  " +
                        ")"
        );
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 1 is handled; any other oldVersion changes nothing. With
        // DB_VERSION at 2, the sole upgrade path is 1 to 2.
        switch (oldVersion){
            case 1:
                String ALTER_PICTURE_METADATA_TABLE =
                        "alter table " +
                                PICTURE_METADATA_TABLE_NAME +
                                " add column todo text ";
                db.execSQL(ALTER_PICTURE_METADATA_TABLE);
                break;
        }

    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Defers to the framework default, which throws an SQLiteException rather than moving a
        // newer file back to DB_VERSION.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(11)
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open of the database, after the framework's own onOpen work.
        LogUtil.logger("TAG", "数据库被打开");
    }


    public final static String DB_NAME = "YYC_REMOTE";
    /**
     * Raising this needs a new onUpgrade case for the previous value; otherwise existing files
     * keep the old schema.
     */
    private static final int DB_VERSION = 2;
    public static final String IMAGE_TABLE_NAME = "image";
    public static final String ORDER_TABLE_NAME = "workOrder";
    public static final String PICTURE_METADATA_TABLE_NAME = "picture_metadata";

    /**
     * One helper per process; only the context from the first getInstance call is kept, and later
     * contexts are ignored.
     */
    private static DBOpenHelper dbUtil = null;

    public static SQLiteDatabase getInstance(Context context) {
        if (dbUtil == null) {
            dbUtil = new DBOpenHelper(context, DB_NAME, null, DB_VERSION);
        }

        // Each call asks the shared helper for its database again, so after a close the next call
        // reopens it. On Android this normally returns the same writable handle as
        // getWritableDatabase, which is why ImageDao can write through it.
        return dbUtil.getReadableDatabase();
    }


}
