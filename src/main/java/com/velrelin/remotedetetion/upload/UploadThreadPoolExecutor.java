/*
 * Singleton that owns a lazily created pool of three threads running UploadRunnable tasks. The
 * order-level methods write upload status through OrderDao: 1 when uploads are allowed, 2 when
 * paused. They gather the ids of images whose Qiniu url is null from ImageDao and queue one task
 * per id. shutdownAndSave drops the pool, and the next queueing call builds a new one.
 */
package com.velrelin.remotedetetion.upload;

import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 维护一个线程池
 */

public enum UploadThreadPoolExecutor {
    INSTANCE;
    public ExecutorService executor;

    /**
     * Synchronized so that concurrent first callers create only one pool; it does nothing when a
     * pool already exists.
     */
    public synchronized void getExecutorService() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
    }


    /**
     * 立即关闭线程池，返回还未执行的任务
     */
    public List<Runnable> shutdownAndSave() {
        List<Runnable> images = null;
        if (executor != null) {
            // shutdownNow interrupts running tasks and returns queued ones; clearing the field
            // lets a later getExecutorService build a new pool. Returns null if there was no pool.
            images = executor.shutdownNow();
            executor = null;
        }
        return images;
    }

    public boolean addRunnableToQueue(int imgId) {
        UploadRunnable uploadRunnable;
        boolean isSuccess = false;
        // Builds the pool on demand, so queueing after a shutdown starts a new pool.
        getExecutorService();
        if (executor != null) {
            // Duplicates are not filtered: queueing an id twice gives two tasks, and the later one
            // stops at checkUploadStatus if the url has been stored by then.
            uploadRunnable = new UploadRunnable(imgId);
            executor.execute(uploadRunnable);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean addManyRunnableToQueue(List<Integer> idLists) {
        //            还没开启线程池，
        if (executor == null) {
            getExecutorService();
        }
        boolean isSuccess = false;
        // Returns false for a null or empty list, and true otherwise whatever each add returned.
        if(idLists!=null && idLists.size()>0){
            for (int i = 0; i < idLists.size(); i++) {
                Integer id = idLists.get(i);
                addRunnableToQueue(id);
            }
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 开启当前订单上传队列
     */
    public void resumeOrderUpload(int orderId) {
        // The status is set before images are queued, so the new tasks find the order uploadable.
        changeOrderUploadStatus(orderId, true);
        List<Integer> imageIds = ImageDao.INSTANCE.queryImageIdByOrderAndNull(orderId);
        if (imageIds == null || imageIds.size() == 0) {

            // With nothing pending, only progress is reported, for example 100 when every image
            // has a url.
            UploadRunnable.checkOrderProgress(orderId);
        } else {

            addManyRunnableToQueue(imageIds);
        }
    }

    /**
     * 将所有可上传的订单改为暂停
     */
    public void pauseAllOrders() {
        List<Integer> orderIds = OrderDao.INSTANCE.queryAllOrdersId();
        if (orderIds != null && orderIds.size() > 0) {
            for (Integer orderId : orderIds) {
                boolean isCanUpload = OrderDao.INSTANCE.isCanUpload(orderId);
                // Only orders that are already uploadable are switched to paused.
                if (isCanUpload) {
                    changeOrderUploadStatus(orderId, false);
                }
            }
        }
    }

    /**
     * 暂停订单
     *
     * @param orderId
     */
    public void pauseOrder(int orderId) {
        changeOrderUploadStatus(orderId, false);
    }

    public void pauseOrderByImageId(int imageId) {
        // Negative ids are ignored; 0 is looked up like any other id.
        if (imageId >= 0) {
            int orderId = ImageDao.INSTANCE.queryOrderIdByImageId(imageId);
            pauseOrder(orderId);
        }
    }

    public void changeOrderUploadStatus(int orderId, boolean isCanUpload) {
        // true writes status 1 and false writes status 2.
        if (isCanUpload) {
            OrderDao.INSTANCE.updateOrderUploadStatus(orderId, 1);
        } else {
            OrderDao.INSTANCE.updateOrderUploadStatus(orderId, 2);
        }
    }

    public void startAddAllToUpload() {
        List<Integer> orderIds = OrderDao.INSTANCE.queryAllOrdersId();
        if (orderIds != null && orderIds.size() != 0) {
            List<Integer> canUploadImageIds = new ArrayList<>();
            for (Integer orderId : orderIds) {
                boolean isCanUpload = OrderDao.INSTANCE.isCanUpload(orderId);
                if (isCanUpload) {
                    // Only orders that already pass isCanUpload add images here; null lists are
                    // skipped.
                    List<Integer> uploadImages = ImageDao.INSTANCE.queryImageIdByOrderAndNull(orderId);

                    if (uploadImages != null && uploadImages.size() >= 0) {
                        canUploadImageIds.addAll(uploadImages);
                    }
                }
            }
            // This loop only logs the ids.
            for (Integer id : canUploadImageIds) {
                LogUtil.logger("upload", "可用状态，订单的，图片， id" + id);
            }
            addManyRunnableToQueue(canUploadImageIds);
        }
    }

    /**
     * 将不可上传的订单都改为可上传，
     * 并把所有订单中qnUrl为空的图片加入到队列中
     */
    public void changeStatusAndUploadAll() {
        List<Integer> orderIds = OrderDao.INSTANCE.queryAllOrdersId();
        if (orderIds != null && orderIds.size() > 0) {
            List<Integer> canUploadImageIds = new ArrayList<>();

            for (Integer orderId : orderIds) {
                boolean isCanUpload = OrderDao.INSTANCE.isCanUpload(orderId);
                // Unlike startAddAllToUpload, each order is made uploadable first, so pending
                // images from all orders are queued.
                if (!isCanUpload) {
                    changeOrderUploadStatus(orderId, true);
                }
                List<Integer> uploadImages = ImageDao.INSTANCE.queryImageIdByOrderAndNull(orderId);
                if (uploadImages != null && uploadImages.size() >= 0) {
                    canUploadImageIds.addAll(uploadImages);
                }
            }
            for (Integer id : canUploadImageIds) {
                LogUtil.logger("upload", "ALL  可用状态，订单的，图片， id" + id);
            }
            addManyRunnableToQueue(canUploadImageIds);
        }

    }
}
