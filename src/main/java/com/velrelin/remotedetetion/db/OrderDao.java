/*
 * Keeps local work orders and their images in SQLite on the device and reads them back as
 * OrderBean and ImageBean objects for the signed-in user. Every public method first calls open()
 * to fetch the database handle into the shared db field, then runs one query or statement and
 * closes its cursor before returning. Orders are written through orderBeanToValues, which stamps
 * each row with the current username, and many list queries filter on that username too. Lookups
 * that find nothing return an empty bean or -1 instead of null. Status 1 marks drafts, and 3 or 4
 * mark orders waiting to upload.
 */
package com.velrelin.remotedetetion.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Enum singleton: INSTANCE holds the one db handle and the one date formatter that all methods
 * share, so state set by one call is seen by the next.
 */
public enum  OrderDao {
    INSTANCE;

    private static final String TAG = "OrderDao";
    private SQLiteDatabase db;
    /**
     * Created on first use inside formatDate and then reused for every date the DAO formats.
     */
    SimpleDateFormat format = null;

    /**
     * Closes the handle and clears the field; later calls still work because each one runs open()
     * again before touching db.
     */
    public void clearAndClose() {
        if (db != null) {
            db.close();
        }
        db = null;
    }

    /**
     * Runs at the start of every public method, so db always points at whatever handle
     * DBOpenHelper hands out at that moment.
     */
    private void open() {
        db = DBOpenHelper.getInstance(BaseApplication.getInstance());
    }

    private String getUserName(){
       return CurrentUserSPFUtil.INSTANCE.getCurrentUsername();
    }

    /**
     * Returns null for a null bean. The id and the create_time and update_time columns are never
     * put, so inserts and updates leave them alone, and userName always comes from the current
     * user, not from the bean. All ten listed columns are written on every call, so a bean field
     * left unset overwrites the stored value in update().
     */
    private ContentValues orderBeanToValues(OrderBean orderBean) {

        ContentValues values = null;
        if(orderBean!=null){
           values = new ContentValues();
            values.put("userName",getUserName());
            values.put("status",orderBean.getStauts());
            values.put("remark",orderBean.getRemark());
            values.put("price",orderBean.getPrice());
            values.put("can_upload",orderBean.getCan_upload());
            values.put("serverOrderId",orderBean.getServerOrderId());
            values.put("back_reason",orderBean.getBack_reason());
            values.put("back_order_no",orderBean.getBack_order_no());
            values.put("back_time",orderBean.getBack_time());
            values.put("back_picture",orderBean.getBack_picture());
        }
         return  values;
    }

    /**
     * Sets only can_upload on the row with this local id and returns the number of rows changed,
     * which is 0 when no such id exists.
     */
    public int updateOrderUploadStatus(int id,int canupload){
        open();
        ContentValues values = new ContentValues();
        values.put("can_upload",canupload);
        return db.update("workOrder",values,"id=?",new String[]{id+""});
    }

    /**
     * Returns the local ids of the current user's orders whose status is 3 or 4, the same filter
     * used by getUpLoadingOrders. It returns an empty list when there are none.
     */
    public List<Integer> queryAllOrdersId(){
        open();
        List<Integer> orderIds = new ArrayList<>();
        String sql = "select id from workOrder where (status  = ?  or status  = ?) and  username = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{"3","4",String.valueOf(getUserName())});
        while (cursor.moveToNext()) {
            orderIds.add(getIdFromCursor(cursor));
        }
        cursor.close();
        return orderIds;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, and that becomes -1 here as well. A row id
     * above the int range would be cut down by intValue.
     */
    public int insertNewOrder(OrderBean orderBean) {
        open();
        ContentValues values = orderBeanToValues(orderBean);
        long orderId = db.insert("workOrder",null,values);
        return  new Long(orderId).intValue();
    }

    /**
     * Deletes the order row first and then every image row whose orderId matches, so no images are
     * left behind for a removed order.
     */
    public  void deleteOrderByOrderId(int orderId){
        open();
        String sql = "delete from workOrder  where id = ?";
        String sql2 = "delete from image  where orderId = ?";
        db.execSQL(sql,new Object[]{orderId});
        db.execSQL(sql2,new Object[]{orderId});
        LogUtil.i(TAG,"deleteOrderByOrderId "+orderId);
    }

    /**
     * whereClause and whereArgs are passed straight to SQLiteDatabase.update, so the caller picks
     * the rows; with a null clause every workOrder row would receive the bean's values.
     */
    public  int update(OrderBean orderBean,String whereClause,String []whereArgs){
        open();
        ContentValues values = orderBeanToValues(orderBean);
        int count = db.update("workOrder",values,whereClause,whereArgs);
        return count;
    }

    /**
     * 草稿箱中图片编辑，如果有图片的修改 则需要更新修改时间
     * @param orderBean
     * @param needupdate 是否需要更新编辑时间
     */
    public void updateOrderFroDraft(OrderBean orderBean, boolean needupdate) {
        // Adds the update_time assignment to the SET list only when needupdate is true; otherwise
        // the stored edit time stays as it was.
        String updateTimeClause = "";
        if (needupdate){
            updateTimeClause = " ,update_time = current_timestamp ";
        }
        open();
        // The WHERE clause also checks userName, so a draft owned by a different user is left
        // unchanged even when the id matches.
        String sql = "update workOrder set price = ?, remark = ? , status  = ? "+updateTimeClause+" where id = ? and userName = ?";
        db.execSQL(sql,new Object[]{orderBean.getPrice(),orderBean.getRemark(),orderBean.getStauts(),orderBean.getOrderId(),String.valueOf(getUserName())});
    }
    /*查询工单是否可上传*/
    public boolean isCanUpload(int orderId){

        open();
        // The int id is placed straight into the selection text; that works only because an int
        // prints as digits alone.
        Cursor cursor = db.query("workOrder", new String[]{"can_upload"}, "id = " + orderId, null, null,  null,null);
        // Starts at 0, so a missing row gives false. A missing column makes getCanUploadFromCursor
        // return -1, which also gives false; only a stored 1 returns true.
        int can_upload = 0;
        while (cursor.moveToNext()) {
            can_upload = getCanUploadFromCursor(cursor);
        }
        cursor.close();
        return can_upload == 1;
    }
    public  int checkOrderStatus(int orderId){
        open();
        String sql = "select status from workOrder where id = ? ";
        Cursor cursor = db.rawQuery(sql,new String[]{orderId+""});
        // Stays -1 when no row has this id; if several rows matched, the last one read wins.
        int  orderStatus = -1;
        while (cursor.moveToNext()) {
           orderStatus = getOrderStatusFromCursor(cursor);
        }
        cursor.close();
        return  orderStatus;
    }

    /**
     * Same pattern as updateOrderUploadStatus, but for status; returns the number of rows changed.
     */
    public int updateOrderStatus(int id,int status){
        open();
        ContentValues values = new ContentValues();
        values.put("status",status);
        return db.update("workOrder",values,"id=?",new String[]{id+""});
    }
    /**无价格、无备注且无图片的,删除记录 返回false */
    public boolean isExistRecord(int orderId) {
        // An order counts as holding data if it has a positive price, a non-empty remark, or at
        // least one image row. Only when all three are missing is the order deleted, together with
        // its images, and false returned.
        boolean exist = true;
        open();
        // getOrderByOrderId returns a new bean even when no row matches, so this call never yields
        // null; such a bean has no remark set and falls through to the image check.
        OrderBean orderBean = getOrderByOrderId(orderId);
        if(orderBean.getPrice()>0||(orderBean.getRemark()!=null&&orderBean.getRemark().length()>0)){
            return true;
        }
        String sql = "select id from image where orderid = ? ";
        open();
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + ""});
        if (cursor.moveToNext()) {
            cursor.close();
        }else {
            deleteOrderByOrderId(orderId);
            cursor.close();
            exist = false;
        }
        return exist;
    }


    /**
     * Returns true as soon as one image row with this orderid exists; no data is read from it.
     */
    public boolean isExistPics(int orderId) {
        boolean exist = true;
        open();
        String sql = "select id from image where orderid = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + ""});
        if (cursor.moveToNext()) {
            cursor.close();
        }else {
            cursor.close();
            exist = false;
        }
        return exist;
    }

    public List<OrderBean> getOrdersByStatus(int status){
        open();
        // The two datetime expressions have no alias, so their cursor columns are named by the
        // full expression text; the getColumnIndex calls below must use exactly the same text.
        // Rows are ordered by update_time, newest first.
        String sql = "select id,serverOrderId,status,price,remark,can_upload,back_order_no,back_reason,back_picture,back_time,datetime(create_time,'localtime'),datetime(update_time,'localtime')  from workOrder where status  = ?  and userName = ? order by update_time desc ";

        Cursor cursor = db.rawQuery(sql,new String[]{status+"",String.valueOf(getUserName())});

        List<OrderBean> orderBeanList = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrderBean orderBean = new OrderBean();
            int orderId = cursor.getInt(cursor.getColumnIndex("id"));
            int serverOrderId = cursor.getInt(cursor.getColumnIndex("serverOrderId"));
            int orderStatus = cursor.getInt(cursor.getColumnIndex("status"));
            int orderPrice = cursor.getInt(cursor.getColumnIndex("price"));
            String remark = cursor.getString(cursor.getColumnIndex("remark"));
            int can_upload = cursor.getInt(cursor.getColumnIndex("can_upload"));
            String backOrderNo = cursor.getString(cursor.getColumnIndex("back_order_no"));
            String backReason = cursor.getString(cursor.getColumnIndex("back_reason"));
            String backPicture = cursor.getString(cursor.getColumnIndex("back_picture"));
            String backTime = cursor.getString(cursor.getColumnIndex("back_time"));

            // datetime(..., 'localtime') turns the stored time into local time as yyyy-MM-dd
            // HH:mm:ss text, and formatDate then cuts it down to minutes.
            String createString = cursor.getString(cursor.getColumnIndex("datetime(create_time,'localtime')"));
            orderBean.setOrderId(orderId);
            orderBean.setServerOrderId(serverOrderId);
            orderBean.setStauts(orderStatus);
            orderBean.setPrice(orderPrice);
            orderBean.setRemark(remark);
            orderBean.setCan_upload(can_upload);
            orderBean.setBack_order_no(backOrderNo);
            orderBean.setBack_reason(backReason);
            orderBean.setBack_picture(backPicture);
            orderBean.setBack_time(backTime);
            String createDate = formatDate(createString);
            orderBean.setCreateDate(createDate);
            String updateString = cursor.getString(cursor.getColumnIndex("datetime(update_time,'localtime')"));
            String updateDate = formatDate(updateString);
            orderBean.setUpdateDate(updateDate);
            // The title depends on the requested status, not on the row: 3, 4 or 5 gives the
            // upload title, 1 gives the draft title, and any other status leaves the title unset.
            if (status==3||status ==4||status ==5){
                orderBean.setTitleName("上传");
            }else if (status == 1){
                orderBean.setTitleName("草稿箱");
            }
            orderBeanList.add(orderBean);
        }
        cursor.close();
        LogUtil.i(TAG,"status = "+status+"  orderBeanList  "+orderBeanList.toString());
        return orderBeanList;
    }

    public List<OrderBean> getUpLoadingOrders(){
        open();
        // Loads fewer columns than getOrdersByStatus (no back_order_no, back_reason or back_time)
        // and always applies the upload title.
        String sql = "select id,serverOrderId,status,price,remark,can_upload,back_picture,datetime(create_time,'localtime'),datetime(update_time,'localtime')  from workOrder where (status  = ?  or status  = ?)  and userName = ? order by update_time desc ";

        Cursor cursor = db.rawQuery(sql,new String[]{"3","4",String.valueOf(getUserName())});

        List<OrderBean> orderBeanList = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrderBean orderBean = new OrderBean();
            int orderId = cursor.getInt(cursor.getColumnIndex("id"));
            int serverOrderId = cursor.getInt(cursor.getColumnIndex("serverOrderId"));
            int orderStatus = cursor.getInt(cursor.getColumnIndex("status"));
            int orderPrice = cursor.getInt(cursor.getColumnIndex("price"));
            String remark = cursor.getString(cursor.getColumnIndex("remark"));
            String back_picture = cursor.getString(cursor.getColumnIndex("back_picture"));
            int can_upload = cursor.getInt(cursor.getColumnIndex("can_upload"));
            String createString = cursor.getString(cursor.getColumnIndex("datetime(create_time,'localtime')"));
            orderBean.setOrderId(orderId);
            orderBean.setServerOrderId(serverOrderId);
            orderBean.setStauts(orderStatus);
            orderBean.setPrice(orderPrice);
            orderBean.setRemark(remark);
            orderBean.setBack_picture(back_picture);
            orderBean.setCan_upload(can_upload);
            String createDate = formatDate(createString);
            orderBean.setCreateDate(createDate);
            String updateString = cursor.getString(cursor.getColumnIndex("datetime(update_time,'localtime')"));
            String updateDate = formatDate(updateString);
            orderBean.setUpdateDate(updateDate);
            orderBean.setTitleName("上传");
            orderBeanList.add(orderBean);
        }
        cursor.close();
        return orderBeanList;
    }

    /**
     * Parses with the pattern yyyy-MM-dd HH:mm and prints with the same pattern, so the seconds
     * are dropped: a value ending in 14:05:37 comes back ending in 14:05. Text that cannot be
     * parsed, null included, is caught and returns an empty string.
     */
    private  String formatDate(String dateString ) {
        if (format == null){
            format =  new  SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        String strDate = "";
        try {
            Date date =  format.parse(dateString);
            strDate   = format.format(date);
        }catch (Exception e){}
        return strDate;
    }

    public ImageBean getImageBeanByServerOrderId(int serverOrderId,String partName){
        // rawQuery rejects null bind arguments, so a null part becomes an empty string and matches
        // only rows whose part is an empty string.
        if (partName == null){
            partName = "";
        }
        open();
        // LIMIT 1 returns at most one row; when none matches, the bean comes back with nothing
        // set.
        String sql = "select id,groupName,thumbdata from image where serverOrderId = ?  and part = ?  LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{serverOrderId  + "",partName});
        ImageBean imageBean = new ImageBean();
        while (cursor.moveToNext()) {
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setThumbData(cursor.getBlob(cursor.getColumnIndex("thumbdata")));
            imageBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
        }
        LogUtil.i("db"," getImageBean  serverOrderId = "+serverOrderId+" partName = "+partName+" groupName = "+imageBean.getGroupName()+" getThumbData = "+imageBean.getThumbData());
        cursor.close();
        return  imageBean;
    }

    public ImageBean getImageBeanByServerOrderIdAndKey(int serverOrderId,String backKey){
        // Same null-to-empty rule as above, applied to the key column instead of part.
        if (backKey == null){
            backKey = "";
        }
        open();
        String sql = "select id,groupName,thumbdata from image where serverOrderId = ?  and key = ?  LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{serverOrderId  + "",backKey});
        ImageBean imageBean = new ImageBean();
        while (cursor.moveToNext()) {
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setThumbData(cursor.getBlob(cursor.getColumnIndex("thumbdata")));
            imageBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
        }
        LogUtil.i("db"," getImageBean  serverOrderId = "+serverOrderId+" backKey = "+backKey+" groupName = "+imageBean.getGroupName()+" getThumbData = "+imageBean.getThumbData());
        cursor.close();
        return  imageBean;
    }

    public List<ImageBean> getImageBeanByServerOrderIdAndGroup(int serverOrderId,String groupName){

        open();
        // Sorted by create_time so images in the group come back in the order they were stored.
        String sql = "select id,part,groupName,thumbdata from image where serverOrderId = ?  and groupName = ? order by create_time";
        Cursor cursor = db.rawQuery(sql, new String[]{serverOrderId  + "",groupName});
        List<ImageBean> imageBeans = new ArrayList<>();
        while (cursor.moveToNext()) {
            ImageBean imageBean = new ImageBean();
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setPart(cursor.getString(cursor.getColumnIndex("part")));
            imageBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            imageBean.setThumbData(cursor.getBlob(cursor.getColumnIndex("thumbdata")));
            LogUtil.i("db"," getImageBeanByServerOrderIdAndGroup  serverOrderId = "+serverOrderId+" groupName = "+groupName+imageBean.getPart()+" getThumbData = "+imageBean.getThumbData());
            imageBeans.add(imageBean);
        }
        cursor.close();
        return  imageBeans;
    }

    /**
     * Moves only update_time to now, which sends the order to the top of the lists sorted by
     * update_time desc.
     */
    public void updateOrderEditTime(int orderId) {

        open();
        String sql = "update workOrder set update_time = current_timestamp where id = ?";
        db.execSQL(sql,new Object[]{orderId});
    }

    public OrderBean getOrderByOrderId(int orderId) {
        open();
        // Selects fewer back_* columns than getOrdersByStatus and sets no title. An unknown id
        // returns a new, unfilled bean, never null.
        String sql = "select id,serverOrderId,status,price,remark,can_upload,back_picture,datetime(create_time,'localtime'),datetime(update_time,'localtime')  from workOrder where id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + ""});

        OrderBean orderBean = new OrderBean();
        while (cursor.moveToNext()) {

            orderBean.setOrderId(cursor.getInt(cursor.getColumnIndex("id")));
            orderBean.setServerOrderId(cursor.getInt(cursor.getColumnIndex("serverOrderId")));
            orderBean.setStauts(cursor.getInt(cursor.getColumnIndex("status")));
            orderBean.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
            orderBean.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            orderBean.setBack_picture(cursor.getString(cursor.getColumnIndex("back_picture")));
            orderBean.setCan_upload(cursor.getInt(cursor.getColumnIndex("can_upload")));

            String createString = cursor.getString(cursor.getColumnIndex("datetime(create_time,'localtime')"));
            String createDate = formatDate(createString);
            orderBean.setCreateDate(createDate);
            String updateString = cursor.getString(cursor.getColumnIndex("datetime(update_time,'localtime')"));
            String updateDate = formatDate(updateString);
            orderBean.setUpdateDate(updateDate);
        }
        cursor.close();
        return orderBean;
    }

    public  ImageBean getImageThumByOrderId(int orderId){
        open();
        // The part to show as the thumbnail comes from PictureMetadataDao, so the image matched
        // depends on that metadata and not on this table alone.
        String part = PictureMetadataDao.INSTANCE.getFirstDisplay();
        String sql = "select id,thumbdata from image where orderid = ? and part =? LIMIT 1 ";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + "",part});
        ImageBean imageBean = new ImageBean();
        while (cursor.moveToNext()) {
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setThumbData(cursor.getBlob(cursor.getColumnIndex("thumbdata")));
        }
        cursor.close();
        return  imageBean;
    }

    public List<ImageBean> getAppendImagesThumByOrderId(int orderId,String groupName){
        open();
        // Reads only id and part, with no image data, so callers can list the group's images
        // cheaply and load the blobs later.
        String sql = "select id,part from image where orderid = ? and groupName = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + "",groupName});
        List<ImageBean> imageBeans =new ArrayList<>();
        while (cursor.moveToNext()) {
            ImageBean imageBean = new ImageBean();
            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setPart(cursor.getString(cursor.getColumnIndex("part")));
            imageBeans.add(imageBean);
        }
        LogUtil.i("moveToNext"," myImage 附加"+" size"+imageBeans.size());
        cursor.close();
        return  imageBeans;
    }

    /**
     * true means at least one image row exists for this order and part.
     */
    public boolean isExistPicsByPart(int orderId,String part) {
        boolean exist = true;
        open();
        String sql = "select id,part from image where orderid = ? and part = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + "",part});
        // When a row is found, this branch also closes the shared db handle, unlike the other
        // existence checks.
        if (cursor.moveToNext()) {
            cursor.close();
            db.close();
        }else {
            cursor.close();
            exist = false;
        }
        return exist;
    }


    /**
     * All three cursor helpers return -1 when the cursor has no column by that name, instead of
     * letting getInt fail on index -1.
     */
    public int  getCanUploadFromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("can_upload");
        return index != -1 ? cursor.getInt(index) : -1;
    }

    public int getOrderStatusFromCursor(Cursor cursor){
        int index = cursor.getColumnIndex("status");
        return index != -1 ? cursor.getInt(index) : -1;
    }

    public int getIdFromCursor(Cursor cursor){
        int index = cursor.getColumnIndex("id");
        return index != -1 ? cursor.getInt(index) : -1;
    }

    public ImageBean  getImageBig(int orderId, String part) {

        open();
        // Skips rows whose imgdata is null, so a row that has only a thumbnail never fills the
        // full-size image.
        String sql = "select id,imgdata from image where orderid = ? and part = ? and imgdata is not null LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId  + "",
                part});
        ImageBean imageBean = new ImageBean();
        while (cursor.moveToNext()) {

            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setImageData(cursor.getBlob(cursor.getColumnIndex("imgdata")));
        }
        cursor.close();
        return  imageBean;
    }
    public ImageBean  getImageBigByServerOrderId(int serverOrderId, String part) {

        open();
        // Same lookup as getImageBig, but keyed by the server order id rather than the local one.
        String sql = "select id,imgdata from image where serverOrderId = ? and part = ? and imgdata is not null LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{serverOrderId  + "",
                part});
        ImageBean imageBean = new ImageBean();
        while (cursor.moveToNext()) {

            imageBean.setImageId(cursor.getInt(cursor.getColumnIndex("id")));
            imageBean.setImageData(cursor.getBlob(cursor.getColumnIndex("imgdata")));
        }
        cursor.close();
        return  imageBean;
    }


    /**
     * Removes every image row for this order and part, not just one.
     */
    public void deleteImage(int orderId, String part) {
        open();
        String sql = "delete from image where orderid = ? and part = ? ";
        db.execSQL(sql,new Object[]{orderId,part});
    }
    /**
     * Same delete as deleteImage, but matched on the server order id stored in each image row.
     */
    public void deleteImageByServerOrderId(int serverOrderId, String part) {
        open();
        String sql = "delete from image where serverOrderId = ? and part = ? ";
        db.execSQL(sql,new Object[]{serverOrderId,part});
    }

    /**
     * Groups the order's image URLs by key. Rows (a,u1), (a,u2) and (b,u3) give {a=[u1,u2],
     * b=[u3]}, with each list in cursor order.
     */
    public  HashMap<String,List<String>> selectJsonQnUrlsByOrderId(int orderId){
        open();
        String sql = "select key,qnurl from image where orderid = ?  ";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId + ""});
        String currKey;
        String qnurl;
        HashMap<String,List<String>> mapUrls = new HashMap<>();
        while (cursor.moveToNext()) {
            currKey = cursor.getString(cursor.getColumnIndex("key"));
            qnurl = cursor.getString(cursor.getColumnIndex("qnurl"));
            LogUtil.i("moveToNext"," currKey"+currKey+"qnurl"+qnurl);
            // Starts a new list on the first row for a key and appends to it on later rows.
            if (mapUrls.containsKey(currKey)){
                mapUrls.get(currKey).add(qnurl);
            }else {
                List<String> urls = new ArrayList<>();
                urls.add(qnurl);
                mapUrls.put(currKey,urls);
            }
        }
        cursor.close();
        return mapUrls;
    }

    /**
     * Maps a server order id to the local row id; returns -1 when none matches, and the last match
     * read when several do.
     */
    public int queryOrderIdByServerOrderId(int serverOrderId) {
        open();
        int orderId = -1;
        Cursor cursor = db.query("workOrder", new String[]{"id"}, "serverOrderId = " + serverOrderId, null, null,  null,null,null);
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex("id");
            if (index != -1){
                orderId = cursor.getInt(index);
            }
        }
        cursor.close();
        return orderId;
    }

    public void queryOrderUnLoad(int orderId){
        open();
    }


}
