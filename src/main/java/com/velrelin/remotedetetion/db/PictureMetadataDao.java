/*
 * Stores and reads picture metadata rows in the picture_metadata SQLite table through a single
 * enum instance. Every public method first calls open() to take the database from DBOpenHelper,
 * then runs its insert, delete or query on the shared db field. Beans are written field by field
 * and read back into new beans over the same nine columns, with the bean's group kept in the
 * groupName column. getFirstDisplay also reads the current user's group order to choose which
 * group to look in.
 */
package com.velrelin.remotedetetion.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum with one constant, so every caller shares INSTANCE and its db field.
 */
public enum PictureMetadataDao {
    INSTANCE;
    /**
     * Set by open() and used by each public method right after that call.
     */
    private SQLiteDatabase db;

    private void open() {
        db = DBOpenHelper.getInstance(BaseApplication.getInstance());
    }

    /**
     * Returns null for a null bean; otherwise each getter maps to one column, with the group
     * stored under groupName.
     */
    private ContentValues pictureMetadataToValues(PictureMetadata bean) {
        ContentValues cValue = null;
        if (bean != null) {
            cValue = new ContentValues();
            cValue.put("key", bean.getKey());
            cValue.put("groupName", bean.getGroup());
            cValue.put("display", bean.getDisplay());
            cValue.put("least", bean.getLeast());
            cValue.put("most", bean.getMost());
            cValue.put("mask", bean.getMask());
            cValue.put("sample", bean.getSample());
            cValue.put("require", bean.getRequire());
            cValue.put("todo", bean.getTodo());

        }
        return cValue;
    }

    /**
     * Inserts each bean as its own row in list order. An empty list inserts nothing and logs -1.
     * Only the row id of the last insert is logged, and SQLiteDatabase.insert gives -1 for a row
     * it could not add.
     */
    public void insertNewMetadata(List<PictureMetadata> list) {
        open();
        long id = -1;
        for (PictureMetadata bean : list) {
            id = db.insert("picture_metadata", null, pictureMetadataToValues(bean));
        }
        LogUtil.i("updatePictureMetadata ", "updatePictureMetadata id = " + id);
    }

    public void deleteAllMetadata() {
        open();
        // Removes every row but keeps the table itself.
        String deleteSql = "delete from  picture_metadata";
        db.execSQL(deleteSql);
    }

    public List<PictureMetadata> queryMetadataByGroup(String group) {
        open();
        // The column order in this select does not matter, because each value is read by name
        // through getColumnIndex.
        String selectSql = "select key,groupName,display,least,most,sample,mask,require,todo from picture_metadata where groupName = ?";
        Cursor cursor = db.rawQuery(selectSql, new String[]{group});
        List<PictureMetadata> list = new ArrayList<PictureMetadata>();
        // Builds one bean per matching row; a group with no rows gives an empty list, never null.
        while (cursor.moveToNext()) {
            PictureMetadata bean = new PictureMetadata();
            bean.setKey(cursor.getString(cursor.getColumnIndex("key")));
            bean.setGroup(cursor.getString(cursor.getColumnIndex("groupName")));
            bean.setDisplay(cursor.getString(cursor.getColumnIndex("display")));
            bean.setLeast(cursor.getString(cursor.getColumnIndex("least")));
            bean.setMost(cursor.getString(cursor.getColumnIndex("most")));
            bean.setSample(cursor.getString(cursor.getColumnIndex("sample")));
            bean.setMask(cursor.getString(cursor.getColumnIndex("mask")));
            bean.setRequire(cursor.getString(cursor.getColumnIndex("require")));
            bean.setTodo(cursor.getString(cursor.getColumnIndex("todo")));
            list.add(bean);
        }
        // Closed only after every row has been copied into beans.
        cursor.close();
        LogUtil.i("updatePictureMetadata ", "updatePictureMetadatalist" + list);
        return list;
    }

    public String getFirstDisplay() {
        open();
        // Returned unchanged when the chosen group has no row.
        String displayStr = "车辆左前45度";

        // The first entry of the user's group order picks the group, so that order must hold at
        // least one entry.
        String groupname = CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(0);
        String sql = "select display from picture_metadata where  groupName = ? limit 1";
        Cursor cursor = db.rawQuery(sql, new String[]{groupname});

        // With limit 1 this loop runs at most once.
        while (cursor.moveToNext()) {
            displayStr = cursor.getString(cursor.getColumnIndex("display"));
        }
        cursor.close();
        return displayStr;
    }

    public PictureMetadata getMetadataByKey(String key) {
        open();
        String selectSql = "select key,groupName,display,least,most,sample,mask,require,todo from picture_metadata where key = ? limit 1";
        Cursor cursor = db.rawQuery(selectSql, new String[]{key});
        // When no row has this key, this empty bean is returned instead of null, so callers see
        // unset fields.
        PictureMetadata pictureMetadata = new PictureMetadata();
        while (cursor.moveToNext()) {
            PictureMetadata bean = new PictureMetadata();
            bean.setKey(cursor.getString(cursor.getColumnIndex("key")));
            bean.setGroup(cursor.getString(cursor.getColumnIndex("groupName")));
            bean.setDisplay(cursor.getString(cursor.getColumnIndex("display")));
            bean.setLeast(cursor.getString(cursor.getColumnIndex("least")));
            bean.setMost(cursor.getString(cursor.getColumnIndex("most")));
            bean.setSample(cursor.getString(cursor.getColumnIndex("sample")));
            bean.setMask(cursor.getString(cursor.getColumnIndex("mask")));
            bean.setRequire(cursor.getString(cursor.getColumnIndex("require")));
            bean.setTodo(cursor.getString(cursor.getColumnIndex("todo")));
            // The query's limit 1 means at most one row is copied here.
            pictureMetadata = bean;
        }
        cursor.close();
        return pictureMetadata;
    }
}
