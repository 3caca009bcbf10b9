/*
 * Reads and writes rows of the image table through one enum-held instance, mapping them to and
 * from ImageBean. Every public query or write first calls open(), which replaces the shared db
 * field with the database from DBOpenHelper.getInstance. Because of that, clearAndClose can drop
 * the handle at any time and the next call picks it up again. The cursor readers return null or -1
 * when a column is missing from a query's projection. Inserts of beans whose most value is "1" are
 * serialized on lock so that one row per order and key is kept.
 */
package com.velrelin.remotedetetion.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public enum ImageDao {
    INSTANCE;

    private static final String TABLE_NAME = DBOpenHelper.IMAGE_TABLE_NAME;
    /**
     * Empty array used only as a monitor for the check-then-insert in insert; no other write takes
     * it.
     */
    private byte[] lock = new byte[0];

    /**
     * Closes the shared connection and nulls db; any method called afterwards gets a fresh handle
     * through open().
     */
    public void clearAndClose() {
        if (db != null) {
            db.close();
        }
        db = null;
    }

    /**
     * Shared by every caller of INSTANCE and overwritten by each open().
     */
    private SQLiteDatabase db; // 数据库实例

    private void open() {
        db = DBOpenHelper.getInstance(BaseApplication.getInstance());
    }


    public int insert(ImageBean imageBean) {
        open();
        // Stays -1 when imageBean is null, since imageBeanToValues then returns null and nothing
        // is written.
        long imageId = -1;

        ContentValues values = imageBeanToValues(imageBean);
        if (values != null) {
            // For a most of "1", the lookup by orderid and key and the write that follows both
            // happen under lock. Two such inserts for the same order and key therefore leave one
            // row, with the second updating the row the first made. Example: an existing row id 7
            // with orderid 3 and key k makes a new bean for 3 and k overwrite row 7 and return 7.
            if ("1".equals(imageBean.getMost())) {
                // 只允许一张的图片：已存在则更新
                synchronized (lock) {
                    int keyImageId = getKeyImageId(imageBean.getOrderId(), imageBean.getKey());
                    if (keyImageId >= 1) {
                        db.update(TABLE_NAME, values, "id=?", new String[]{"" + keyImageId});
                        imageId = keyImageId;
                        LogUtil.i("图片已存在 update", "keyImageId " + imageId);

                    } else {
                        // The framework insert returns the new row id, or -1 if the insert fails.
                        imageId = db.insert(TABLE_NAME, "qnurl", values);
                    }

                }
            } else {
                imageId = db.insert(TABLE_NAME, "qnurl", values);
            }
            LogUtil.i("插入图片成功", "myImage imageid = " + imageId + " orderid = " + imageBean.getOrderId() + " orderid = " + imageBean.getOrderId()
                    + imageBean.getGroupName() + imageBean.getPart() + imageBean.getThumbData());
        }

        // Narrows the long row id to int, so an id above Integer.MAX_VALUE would wrap.
        return new Long(imageId).intValue();
    }

    /**
     * Expects db to be set already by open(); insert calls this after opening. Returns the first
     * matching id. Returns -1 when nothing matches, or when orderId is below 1 or key is empty.
     */
    public int getKeyImageId(int orderId, String key) {
        int keyImageId = -1;
        if (orderId < 1 || key == null || key.length() == 0) {
            return keyImageId;
        }

        String sql = "select id from " + TABLE_NAME + " where orderid = ? and key = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + "", key});
        if (cursor.moveToNext()) {
            keyImageId = cursor.getInt(cursor.getColumnIndex("id"));
        }
        LogUtil.i(" ", "getKeyImageId keyImageId" + keyImageId);
        cursor.close();
        return keyImageId;
    }

    /**
     * whereClause is the where clause with ? placeholders and whereArgs holds its arguments.
     * Returns the number of rows changed.
     */
    public int update(ImageBean imageBean, String whereClause, String[] whereArgs) {
        open();
        // Every column that imageBeanToValues maps is written, so null fields in the bean clear
        // those columns. A group of 退回添加 also appends a fresh timestamp to part again.
        ContentValues values = imageBeanToValues(imageBean);
        return db.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    public void updateImageBigImg(byte[] imgbyte, int imageID) {
        open();
        String sql = "update image set imgdata =? where id = ? ";
        // The byte array binds as a blob and the id as a parameter, replacing only imgdata.
        db.execSQL(sql, new Object[]{imgbyte, imageID});
        LogUtil.i("ImageDao", "uploadimg updateImageBigImg imageID" + imageID);
    }

    public int updateQiNiuUrl(int imageID, String qiniuurl) {
        open();
        ContentValues values = new ContentValues();
        values.put("qnurl", qiniuurl);
        // Returns 0 when no row has this id. Once qnurl is non-null, the row no longer appears in
        // queryImageIdByOrderAndNull or queryALLImageIDByQNNull.
        int update = db.update(TABLE_NAME, values, "id=?", new String[]{"" + imageID});
        LogUtil.i("ImageDao", "uploadimg insertqnurl imageID" + imageID + "qnurl = " + qiniuurl + "rows=" + update);
        return update;
    }

    public int queryOrderIdByImageId(int imageId) {
        open();
        // Stays 0 when no row has the id, unlike the -1 that getOrderIdFromCursor gives for a
        // missing column.
        int orderId = 0;
        Cursor cursor = db.query(TABLE_NAME, new String[]{"orderid"}, "id = " + imageId, null, null, null, null, null);
        // id is the primary key, so the loop sees at most one row.
        while (cursor.moveToNext()) {
            orderId = getOrderIdFromCursor(cursor);
        }
        cursor.close();
        return orderId;
    }

    /**
     * 根据订单id查询其七牛地址
     *
     * @param orderId
     * @return
     */
    public List<String> queryQnUrlByOrderId(int orderId) {
        open();
        // The test compares against the text 'null'. A qnurl that is SQL NULL makes the comparison
        // NULL, so those rows drop out too, leaving only rows with a stored value other than that
        // text.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"qnurl"}, "orderid = " + orderId + " and qnurl <> 'null'", null, null, null, null, null);
        List<String> urls = new ArrayList<String>();
        while (cursor.moveToNext()) {
            urls.add(getQnUrlFromCursor(cursor));
        }
        cursor.close();
        return urls;
    }

    public List<Integer> queryImageIdByOrderAndNull(int orderId) {
        open();
        // Unlike queryQnUrlByOrderId, this matches SQL NULL only, so a stored text 'null' is not
        // returned here.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id"}, "orderid = " + orderId + " and qnurl IS NULL", null, null, null, null, null);
        List<Integer> imageIDs = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            imageIDs.add(getIdFromCursor(cursor));
        }
        cursor.close();
        return imageIDs;
    }

    public List<Integer> queryALLImageIDByQNNull() {
        open();
        // Same SQL NULL test as queryImageIdByOrderAndNull, across all orders.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id"}, "qnurl IS NULL", null, null, null, null, null);
        List<Integer> imageIDs = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            imageIDs.add(getIdFromCursor(cursor));
        }
        cursor.close();
        return imageIDs;
    }

    public int selectCountByOrderId(int orderId) {
        open();
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id"}, "orderid = " + orderId, null, null, null, null, null);
        // Counts rows through the cursor size rather than with a SQL count.
        int pdImgCount = cursor.getCount();
        cursor.close();
        return pdImgCount;
    }

    /**
     * The orderId argument is matched against serverOrderId, not orderid, and groupName must match
     * exactly.
     */
    public int selectCountByServerOrderId(int orderId, String groupName) {
        open();
        String sql = "select groupName from image where serverOrderId = ? and groupName = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + "", groupName});

        int pdImgCount = cursor.getCount();
        cursor.close();
        return pdImgCount;
    }


    /**
     * Selects rows stored with ismust 1, which getMustFromCursor reads as true.
     */
    public List<String> queryByOrderIdAndMust(int orderId) {
        open();
        Cursor cursor = db.query(TABLE_NAME, new String[]{"qnurl"}, "orderid = " + orderId + " and ismust = 1", null, null, null, null, null);
        List<String> urls = new ArrayList<String>();
        while (cursor.moveToNext()) {
            urls.add(getQnUrlFromCursor(cursor));
        }
        cursor.close();
        return urls;
    }

    public ImageBean queryById(int imageID) {
        open();
        ImageBean imageBean = null;
        // A null projection loads every column, so each reader below finds its column. Returns
        // null when no row has the id. key, serverOrderId and groupName are loaded but not copied
        // into the bean.
        Cursor cursor = db.query(TABLE_NAME, null, "id = " + imageID, null, null, null, null, null);
        while (cursor.moveToNext()) {
            imageBean = new ImageBean();
            imageBean.setImageId(getIdFromCursor(cursor));
            imageBean.setOrderId(getOrderIdFromCursor(cursor));
            imageBean.setPart(getPartFromCursor(cursor));
            imageBean.setLocalUrl(getLocalUrlFromCursor(cursor));
            imageBean.setQnUrl(getQnUrlFromCursor(cursor));
            imageBean.setOther(getOtherFromCursor(cursor));
            imageBean.setImageData(getImageDataFromCursor(cursor));
            imageBean.setMust(getMustFromCursor(cursor));
            imageBean.setThumbData(getThumbDataFromCursor(cursor));
            cursor.close();
            break;
        }
        cursor.close();
        return imageBean;
    }

    public byte[] queryimageDataById(int imageID) {
        open();
        byte[] bytes = null;
        Cursor cursor = db.rawQuery("select imgdata from image where id = ?", new String[]{imageID + ""});
        // Returns the first row's blob at once; the code after the loop runs only when no row
        // matches, and it returns null.
        while (cursor.moveToNext()) {
            bytes = getImageDataFromCursor(cursor);
            cursor.close();
            return bytes;
        }
        cursor.close();
        LogUtil.i("", "uploadimg  queryimageDataById bytes = " + bytes);
        bytes = null;

        return bytes;

    }


    public String queryQiNiuUrlByImageId(int imageID) {
        open();
        // Null both when no row has the id and when the row's qnurl is NULL.
        String qinniuurl = null;
        Cursor cursor = db.query(TABLE_NAME, new String[]{"qnurl"}, "id = " + imageID, null, null, null, null, null);
        while (cursor.moveToNext()) {
            qinniuurl = getQnUrlFromCursor(cursor);
        }
        cursor.close();
        return qinniuurl;
    }

    /**
     * Returns an open cursor, which the caller must close.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        open();
        return db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Each reader looks up its column by name. It returns null, or -1 for the integer readers,
     * when the query's projection left the column out, as in queryOrderIdByImageId, which selects
     * only orderid.
     */
    public byte[] getThumbDataFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("thumbdata");
        return columnIndex != -1 ? cursor.getBlob(columnIndex) : null;
    }

    public byte[] getImageDataFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("imgdata");
        return columnIndex != -1 ? cursor.getBlob(columnIndex) : null;
    }

    public String getOtherFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("other");
        return columnIndex != -1 ? cursor.getString(columnIndex) : null;
    }

    public String getQnUrlFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("qnurl");
        return columnIndex != -1 ? cursor.getString(columnIndex) : null;
    }

    public String getLocalUrlFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("localurl");
        return columnIndex != -1 ? cursor.getString(columnIndex) : null;
    }

    public String getPartFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("part");
        return columnIndex != -1 ? cursor.getString(columnIndex) : null;
    }

    /**
     * A stored 1 (true, as imageBeanToValues writes it) reads as true. Any other value, or a
     * missing column, gives false.
     */
    public boolean getMustFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("ismust");
        if (columnIndex != -1) {
            if (cursor.getInt(columnIndex) == 1) {
                return true;
            } else if (cursor.getInt(columnIndex) == 0) {
                return false;
            }
        }
        return false;
    }

    public int getOrderIdFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("orderid");
        return columnIndex != -1 ? cursor.getInt(columnIndex) : -1;
    }

    private int getIdFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("id");
        return columnIndex != -1 ? cursor.getInt(columnIndex) : -1;
    }

    /**
     * Puts every mapped column, including null values, so an update through it overwrites all of
     * them. create_time is left to its default and id to autoincrement.
     */
    private ContentValues imageBeanToValues(ImageBean imageBean) {

        if (imageBean == null) {
            return null;
        }


        ContentValues values = new ContentValues();
        values.put("key", imageBean.getKey());
        values.put("orderid", imageBean.getOrderId());
        values.put("serverOrderId", imageBean.getServerOrderId());
        values.put("groupName", imageBean.getGroupName());
        //当图片是 退回添加时，重命名图片命名显示名不变 - 时间戳
        if ("退回添加".equals(imageBean.getGroupName())) {
            values.put("part", imageBean.getPart() + System.currentTimeMillis());
        } else {
            values.put("part", imageBean.getPart());
        }
        values.put("qnurl", imageBean.getQnUrl());
        values.put("imgdata", imageBean.getImageData());
        // The boolean is stored as 1 or 0, the values that queryByOrderIdAndMust filters on.
        values.put("ismust", imageBean.isMust());
        values.put("other", imageBean.getOther());
        values.put("localurl", imageBean.getLocalUrl());
        values.put("thumbdata", imageBean.getThumbData());


        return values;
    }

    public List<String> queryAllQiNiuUrlByOrderId(int orderId) {
        open();
        // No filter on qnurl, so the list holds one entry per row of the order, null entries
        // included.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"qnurl"}, "orderid = " + orderId, null, null, null, null, null);
        List<String> urls = new ArrayList<String>();
        while (cursor.moveToNext()) {
            urls.add(getQnUrlFromCursor(cursor));
        }
        cursor.close();
        return urls;
    }

    public ImageBean getImageBeanByPartName(int orderId, String groupName, String partName) {


        open();
        LogUtil.i("", "myImage orderId" + orderId + groupName + partName);
        ImageBean imageBean;
        // The filter's groupname matches the groupName column because SQLite column names ignore
        // case.
        String sql = "select id,groupName,thumbdata" +
                " from image " +
                "where orderid = ? and groupname = ?  and part = ?  LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + "", groupName, partName});
        // A new bean is returned even when nothing matches, never null, so callers must check its
        // fields; only id, groupName and thumbdata are filled.
        imageBean = new ImageBean();
        while (cursor.moveToNext()) {
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setThumbData(cursor.getBlob(cursor.getColumnIndex("thumbdata")));
            imageBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            LogUtil.i("db",
                    " getImageBean"
                            + "  orderId = " + orderId
                            + " groupName = " + groupName
                            + " partName = " + partName
                            + " getThumbData = " + imageBean.getThumbData()
            );
            break;
        }
        cursor.close();
        return imageBean;


    }

    public ImageBean getImageBeanByKey(int orderId, String key) {
        open();
        LogUtil.i("", "myImage orderId" + orderId + key);
        ImageBean imageBean;
        String sql = "select id,groupName,thumbdata" +
                " from image " +
                "where orderid = ? and key = ? LIMIT 1";
        // As in getImageBeanByPartName, an unmatched order and key still gives a new, mostly unset
        // bean.
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + "", key});
        imageBean = new ImageBean();
        while (cursor.moveToNext()) {
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setThumbData(cursor.getBlob(cursor.getColumnIndex("thumbdata")));
            imageBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            break;
        }
        cursor.close();
        return imageBean;
    }

    public List<ImageBean> getOrderImageListByKey(int orderId,String key) {
        open();
        String sql = "select id,part,thumbdata " +
                "from image " +
                "where orderid = ? and key = ?";
        // Returns every row for the order and key, or an empty list when there are none, with only
        // id, part and thumbdata set.
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + "",key });
        List<ImageBean> imageBeans = new ArrayList<>();
        while (cursor.moveToNext()) {
            ImageBean imageBean = new ImageBean();
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setPart(cursor.getString(cursor.getColumnIndex("part")));
            imageBean.setThumbData(cursor.getBlob(cursor.getColumnIndex("thumbdata")));
            imageBeans.add(imageBean);
        }
        LogUtil.i("moveToNext", " myImage 附加 size" + imageBeans.size());
        cursor.close();
        return imageBeans;
    }

    public ImageBean getImageBeanByImageId(int imageId) {
        open();

        // The inner join drops an image whose key has no picture_metadata row, which gives an
        // empty bean. When several metadata rows share the key, LIMIT 1 keeps one of them.
        String sql = "select i.id,i.orderid,i.imgdata,p.groupName,p.display" +
                " from image i" +
                " inner join picture_metadata p on i.key = p.key" +
                " where  i.id = ? LIMIT 1";

        Cursor cursor = db.rawQuery(sql, new String[]{imageId + ""});
        ImageBean imageBean = new ImageBean();
        while (cursor.moveToNext()) {
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setImageData(cursor.getBlob(cursor.getColumnIndex("imgdata")));
            imageBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            // part takes the metadata's display text, not the image row's part, and the selected
            // orderid is not copied into the bean.
            imageBean.setPart(cursor.getString(cursor.getColumnIndex("display")));
        }
        cursor.close();
        return imageBean;
    }

    public ImageBean getImageByImageId(int imageId) {
        open();
        // Same lookup without the join, so it also finds images with no metadata; it fills id, key
        // and imgdata.
        String sql = "select id,key,imgdata " +
                " from image" +
                " where id = ? LIMIT 1";

        Cursor cursor = db.rawQuery(sql, new String[]{imageId + ""});
        ImageBean imageBean = new ImageBean();
        while (cursor.moveToNext()) {
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setKey(cursor.getString(cursor.getColumnIndex("key")));
            imageBean.setImageData(cursor.getBlob(cursor.getColumnIndex("imgdata")));
        }
        cursor.close();
        return imageBean;
    }

    public void deleteImageByImageId(int imageId) {
        open();
        String sql = "delete from image where id = ? ";
        // The id is bound as text, and SQLite applies the integer column's affinity, so "5" still
        // matches row 5.
        db.execSQL(sql,new Object[]{imageId + ""});
    }


}
