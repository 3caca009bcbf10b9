/*
 * Shows the user's pending orders in one swipe-to-refresh list built from three sources: orders
 * being uploaded and drafts, both read from the local database through OrderDao, and returned
 * orders fetched from the server. Each rebuild clears the shared orderAllList and refills it in a
 * fixed order: uploading orders first, then returned orders, then drafts. It then hands the list
 * to the adapter. Network callbacks post messages to the handler, and upload events arrive through
 * EventBus on the main thread. Both paths update row progress, reload lists or change an order's
 * stored status. When an order's images reach 100 percent, its details are submitted to the
 * server, and on success the row is shown as done and the list is reloaded.
 */
package com.velrelin.remotedetetion.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.EditEvaluationActivity;
import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.activity.ReturnedActivity;
import com.velrelin.remotedetetion.adapter.PendingSubmissionListAdapter;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.base.BaseFragment;
import com.velrelin.remotedetetion.bean.EventBusBean;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.customview.CustomAlertDialog;
import com.velrelin.remotedetetion.customview.CustomProgressDialog;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.parse.ParseJson;
import com.velrelin.remotedetetion.stickylistheaders.ExpandableStickyListHeadersListView;
import com.velrelin.remotedetetion.upload.UploadRunnable;
import com.velrelin.remotedetetion.upload.UploadThreadPoolExecutor;
import com.velrelin.remotedetetion.util.Global;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for pull-to-refresh itself, so a swipe and the first load both go through initRefresh.
 */
public class PendingSubmitFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private ExpandableStickyListHeadersListView lv_submission;
    private PendingSubmissionListAdapter adapter;
    private final String TAG ="PendingSubmitFragment";
    /**
     * One list object that is cleared and refilled on every rebuild, and that is also the list the
     * adapter holds. Uploading orders always come first, so a position in orderLoadingList is also
     * that order's position here.
     */
    private List<OrderBean> orderAllList =new ArrayList<>();
    /**
     * Replaced by a fresh database query on each rebuild. Progress lookups by order id search only
     * this list.
     */
    private List<OrderBean> orderLoadingList =new ArrayList<>();
    private List<OrderBean> orderDraftList =new ArrayList<>();
    /**
     * Returned orders from the server. Entries whose server order id matches an uploading order
     * are removed by handlerBackList.
     */
    private List<OrderBean> backList =new ArrayList<>();
    private Button btn_to_edtor;
    private LinearLayout lin_no_car;
    private TextView tv_msg;
    private SwipeRefreshLayout swip_refresh;
    private Drawable blue_progress ;
    /**
     * Message codes for the handler below. Each case rebuilds or updates the list on the handler's
     * thread.
     */
    private final int refreshAll = 1;
    private final int uploadComplete=2;
    private final int refreshbackList=3;
    private final int refreshupFail=4;
    private final int refreshupLoadingListWhenuploadComplete=5;
    /**
     * Progress dialog shown while a returned order is being cancelled. It is dismissed when the
     * refreshbackList message arrives.
     */
    CustomProgressDialog deleteloading;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment. List and view changes made from network callbacks are funnelled
     * through here.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                case refreshAll:
                    // The spinner stops on both success and failure, because initRefresh posts
                    // this message in either case.
                    swip_refresh.setRefreshing(false);
                    List<OrderBean> backs =null;
                    // obj is null when the server request failed; getDbData then uses an empty
                    // returned-order list.
                    if (msg.obj!=null){
                        backs = (List<OrderBean>) msg.obj;
                    }
                    //合并草稿箱，待提交，上传中list
                    getDbData(backs);
                        adapter.setDataList(orderAllList);
                        adapter.notifyDataSetChanged();
                        setVisiableView();
                    // Runs after the adapter is rebound, so each uploading order asks the upload
                    // queue for its current progress once per reload.
                    for(OrderBean orderBean :orderLoadingList){
                        UploadRunnable.checkOrderProgress(orderBean.getOrderId());
                    }
                    //改变所有上传中订单的状态，然后上传
                    UploadThreadPoolExecutor.INSTANCE.changeStatusAndUploadAll();
                    break;
                case uploadComplete:
                    //从列表上删除,提示信息
                    updateItemView(msg.arg1,101);
                    break;case refreshbackList:
                    if(deleteloading!=null)
                        deleteloading.dismiss();
                    // Only a failed cancel request puts an error object here. A finished reload
                    // from the server leaves obj null, and the whole list is rebuilt from the new
                    // backList.
                    Object obj = msg.obj;
                    if(obj!=null&&obj instanceof ResponseErrorInfo){
                        String erroMsg = ((ResponseErrorInfo)obj).getMsg();
                        ToastUtils.showLongToast(erroMsg);
                    }else{
                        refreshBackList();
                    }

                    break;
                //上传失败 刷新订单列表
                case refreshupFail:
                    // The list is rebuilt from the database here, on the main thread that reads it,
                    // and then rebound.
                    refreshupLoadingListWhenFail();
                    if(orderAllList!=null){
                        adapter.setDataList(orderAllList);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                //当上传完成的时候，刷新上传中列表
                case refreshupLoadingListWhenuploadComplete:
                    // Reloads uploading orders from the database and then fades in the tv_msg
                    // notice.
                    refreshupLoadingList();
                    showToast();

                    break;
                default:
                    break;

            }

        }
    };

    public PendingSubmitFragment() {
        super();
    }



    /**
     * 给mRootView设置布局
     *
     * @param inflater 布局解释器
     * @return 返回一个view对象
     */
    @Override
    protected View loadXml(LayoutInflater inflater) {
        // Inflated without a parent; the base class places the view.
        return inflater.inflate(R.layout.fragment_pending_submission, null);
    }
    /**
     * ThreadMode.MAIN delivers these on the main thread, so list rows can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Only event id 1 carries upload updates. The bundle gives the local order id, a status
        // code and, for progress, a percentage.
        if(event.getEventId()==1){
            Bundle bundle = (Bundle) event.getEventData();
            if(bundle!=null){
                int orderId = bundle.getInt("update_progress_orderid_key");
                int status = bundle.getInt("upload_status_key");
                // Status codes other than progress and failure are ignored.
                switch (status){
                    //上传进度
                    case Global.WHAT_UPDATE_PROGRESS:
                        int progress = bundle.getInt("progress_key");
                        LogUtil.i(TAG,"uploadimg progress"+progress+"orderId = "+orderId);
                        updateItemView(orderId,progress);
                        break;
                    //上传订单失败
                    case Global.WHAT_UPLOAD_FAILED:
                        LogUtil.logger("upload","接受到订单失败的消息");
                       setOrderStautsFail(orderId);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call at the end of findViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        initRefresh();
    }



    /**
     * Marks a failed upload in the database and then reloads the list through the refreshupFail
     * message.
     */
    private void setOrderStautsFail(int orderID) {
        //只在正在上传中(3)的时候才将状态改为上传失败(4)
        if(OrderDao.INSTANCE.checkOrderStatus(orderID)==Global.ORDER_STATUS_UPLADING){
            OrderDao.INSTANCE.updateOrderStatus(orderID,Global.ORDER_STATUS_UPLAD_FAIL);
        }

        // Sent even when the status was not uploading, so the list is re-read from the database in
        // both cases.
        handler.sendEmptyMessage(refreshupFail);
    }

    /**
     *刷新上传中数据，并将订单列表刷新
     */
    public void refreshupLoadingList() {
       // Re-reads only the uploading orders. backList and orderDraftList are reused from memory as
       // they are.
       orderAllList.clear();
        orderLoadingList =OrderDao.INSTANCE.getUpLoadingOrders();
        if(orderLoadingList!=null&&orderLoadingList.size()>0){
            orderAllList.addAll(orderLoadingList);
        }

        orderAllList.addAll(backList);
        orderAllList.addAll(orderDraftList);
        // Called after orderLoadingList is replaced, so the progress queries target the new order
        // set.
        refreshAllProgress();
       adapter.setDataList(orderAllList);
        adapter.notifyDataSetChanged();
        setVisiableView();
    }

    /**
     * 每次刷新列表时候第一次从队列里去取当前订单的进度
     */
    public void refreshAllProgress(){
        // orderLoadingList comes straight from OrderDao; a null result skips the progress queries.
        LogUtil.logger("upload","刷新进度");
        if(orderLoadingList==null){
            LogUtil.logger("upload","没被刷新");
        }else{
            for(OrderBean orderBean :orderLoadingList){
                UploadRunnable.checkOrderProgress(orderBean.getOrderId());
            }
        }
    }


    /**
     *
     * 刷新当前订单状态
     * @param uporderId
     */
    public void refreshOrderItemView(int uporderId) {
        // Loaded once; every row that goes back to uploading gets its own copy.
        if(blue_progress==null){
            blue_progress = BaseApplication.getInstance().getResources().getDrawable(R.drawable.line_progress_blue);
        }
        // The index found in orderLoadingList is used directly against orderAllList and the list
        // view, which relies on uploading orders being listed first.
        int itemIndex = getIndexByOrderId(uporderId);
        if(itemIndex>=0) {
            OrderBean uporderBean = orderAllList.get(itemIndex);
            // The bean is updated even when the row is off screen.
            uporderBean.setStauts(Global.ORDER_STATUS_UPLADING);
            //获取可视项
            int visiblePosition  =  lv_submission.getFirstVisiblePosition();
            LogUtil.i(TAG,"uploadimg visiblePosition"+visiblePosition);
            // Rows above the first visible position are skipped. A row below the visible range
            // yields a null child, and the exception that follows is swallowed.
            if(itemIndex-visiblePosition>=0) {
                    try {
                        //得到要更新的可视项目
                        View view = lv_submission.getChildAt(itemIndex-visiblePosition);
                        ProgressBar progress_upload = (ProgressBar) view.findViewById(R.id.progress_upload);
                        TextView tv_upload_status = (TextView) view.findViewById(R.id.tv_upload_status);
                        //重新设置状态
                        progress_upload.setProgressDrawable(blue_progress.getConstantState().newDrawable());
                        progress_upload.setProgress(uporderBean.getProgress());
                        tv_upload_status.setText("上传中");
                    }catch (Exception e){

                    }
            }

        }
    }
    /**
     * 刷新 进度，在项目处于可视容器中
     *
     * @param orderId
     */
    public void updateItemView(int orderId, int progress) {
        // The progress value doubles as a stage code. Below 100 it is plain image progress.
        // Exactly 100 means the images are done: the bar shows 95 and the order details are
        // submitted. Above 100, as with the 101 sent on uploadComplete, the bar shows 100 and the
        // list reloads after two seconds.
        int itemIndex= getIndexByOrderId(orderId);
        LogUtil.i(TAG,"uploadimg itemIndex"+itemIndex+" progress = "+progress);
        if(itemIndex>=0) {
            // The index comes from orderLoadingList, so the bean is read from the same list.
            // Unknown order ids give -1 and change nothing.
            OrderBean uporderBean = orderLoadingList.get(itemIndex);
            if(progress==100){
                // 95 is held back until the details submission succeeds.
                uporderBean.setProgress(95);
                UpLoadOrderInfo(orderId);
            }else if(progress>100){
                uporderBean.setProgress(100);
                //延迟2秒后提示并刷新列表
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToast();
                        refreshupLoadingList();
                    }
                },2000);
            }else {
                uporderBean.setProgress(progress);
            }
            //获取可视项
            int visiblePosition  =  lv_submission.getFirstVisiblePosition();
            LogUtil.i(TAG,"uploadimg visiblePosition"+visiblePosition);
            // Same visibility test as refreshOrderItemView: the child index is the row position
            // minus the first visible position, for example 5 - 3 = child 2.
            if(itemIndex-visiblePosition>=0) {
              try{

                  //得到要更新的可视项目
                  View view = lv_submission.getChildAt(itemIndex-visiblePosition);
                  ProgressBar progress_upload = (ProgressBar) view.findViewById(R.id.progress_upload);
                  TextView tv_upload_status = (TextView) view.findViewById(R.id.tv_upload_status);
                  LogUtil.i(TAG,"uploadimg setProgress"+progress+" orderId = "+orderId);
                  if(progress==100){
                      progress_upload.setProgress(95);
                      // Called a second time for a visible row. The loadList check in
                      // UpLoadOrderInfo makes the repeat return at once.
                      UpLoadOrderInfo(orderId);
                  }else if(progress>100){
                      progress_upload.setProgress(100);
                      tv_upload_status.setText("上传成功");
                      //延迟2秒后提示并刷新列表
                      handler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              showToast();
                              refreshupLoadingList();
                          }
                      },2000);
                  }else{
                      progress_upload.setProgress(progress);
                  }

              }catch (Exception e){

              }
            }

        }

    }

    /**
     * Linear search from the front. It returns the first match or -1 when the order is not
     * uploading.
     */
    private int getIndexByOrderId(int orderId) {
        int index =-1;
        for(int i=0;i<orderLoadingList.size();i++){
            OrderBean or = orderLoadingList.get(i);
            if(or.getOrderId()==orderId){
                index=i;
                break;
            }
        }
        return index;
    }

    /**
     * 查找View
     *
     * @param v 上下文view
     */
    @Override
    protected void findViews(View v) {
        tv_msg= (TextView) v.findViewById(R.id.tv_msg);
        btn_to_edtor =  (Button) v.findViewById(R.id.btn_to_edtor);
        lin_no_car= (LinearLayout) v.findViewById(R.id.lin_no_car);
        // The empty-state view and the notice text start hidden; setVisiableView and showToast
        // show them later.
        lin_no_car.setVisibility(View.GONE);
        tv_msg.setVisibility(View.GONE);
        lv_submission = (ExpandableStickyListHeadersListView) v.findViewById(R.id.lv_submission);
        adapter = new PendingSubmissionListAdapter(mActivity, this);
        lv_submission.setAdapter(adapter);
        // Universal Image Loader pauses image loading while the list is being dragged, but not
        // during a fling.
        lv_submission.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
        swip_refresh = (SwipeRefreshLayout) v.findViewById(R.id.swip_refresh);
        swip_refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swip_refresh.setOnRefreshListener(this);
        // Posted so the spinner is started after the layout is attached. Calling setRefreshing too
        // early may not show it. The first data load starts at the same time.
        swip_refresh.post(new Runnable() {
            @Override
            public void run() {
                swip_refresh.setRefreshing(true);
                initRefresh();
            }
        });
        // Registered last, after every view that an event handler touches has been found.
        EventBus.getDefault().register(PendingSubmitFragment.this);
    }
    boolean onResumeed= false;
    @Override
    public void onResume() {
        super.onResume();
        if(onResumeed){
        }
        onResumeed=true;
    }

    /**刷新列表
     *
     */
    public void initRefresh() {
        // Both outcomes post refreshAll, so the database part of the list is rebuilt even when the
        // server request fails. The argument 2 is passed through as given.
        RequestData.getBackOrderList(2, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                Message message =handler.obtainMessage();
                message.what=refreshAll;
                message.obj= ParseJson.getInstance().getBackOrderListData(data);
                handler.sendMessage(message);
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                handler.sendEmptyMessage(refreshAll);
            }
        });
    }

    /**合并数据列表
     *
     * @param backs
     */
    private void getDbData( List<OrderBean> backs) {
        //重新查询数据库
        orderAllList.clear();

        // The database is re-read before handlerBackList runs, because deduplication compares
        // against the current uploading orders.
        orderLoadingList =OrderDao.INSTANCE.getUpLoadingOrders();
        backList = backs;
        //若服务器请求数据为空，则使用空的list
        if(backList==null){
            backList=new ArrayList<>();
        }
        // Must come after backList is set and orderLoadingList is reloaded. It removes returned
        // orders that are already being re-uploaded, so they do not appear twice.
        handlerBackList();
        orderAllList.addAll(orderLoadingList);
        //上传失败(4)的订单重新置为上传中(3)
        for(OrderBean order:orderLoadingList) {
            // The status is reset both in the database and in the bean, so the row and the stored
            // order agree before changeStatusAndUploadAll restarts uploads.
            if(order.getStauts()==Global.ORDER_STATUS_UPLAD_FAIL){
                OrderDao.INSTANCE.updateOrderStatus(order.getOrderId(),Global.ORDER_STATUS_UPLADING);
                order.setStauts(Global.ORDER_STATUS_UPLADING);
            }
        }
        orderAllList.addAll(backList);
        // Drafts are read after the other parts, keeping them at the end of the list.
        orderDraftList=OrderDao.INSTANCE.getOrdersByStatus(Global.ORDER_STATUS_DRAFT);
        orderAllList.addAll(orderDraftList);
    }

    /**合并列表，防止上传孤单订单
     *
     */
    private void handlerBackList() {
        //从backList中去除与上传中订单服务器id相同的条目
        if(backList!=null &&backList.size()!=0){
            // Matches are collected first and removed after both loops, so backList is not
            // modified while it is being iterated. For example, an uploading order with server id
            // 57 removes every returned entry with server id 57.
            List<OrderBean> duplicateList= new ArrayList<OrderBean>();
            for(int i=0;i<orderLoadingList.size();i++){
                for(int m=0;m<backList.size();m++){
                    int loadingServerOrderId = orderLoadingList.get(i).getServerOrderId();
                    // Uploading orders without a server id (0 or less) are new orders and match
                    // nothing.
                    if(loadingServerOrderId>0&&backList.get(m).getServerOrderId()==loadingServerOrderId){
                        LogUtil.i("","handlerBackList "+loadingServerOrderId);
                        duplicateList.add(backList.get(m));
                    }
                }
            }
            for(OrderBean order:duplicateList){
                backList.remove(order);
            }
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }

    /**
     * A zero-length array used only as a monitor for the loadList check-and-add.
     */
    private byte[] lock =new byte[0];
    /**
     * 设置监听事件
     */
    @Override
    protected void setListener() {
        // Only drafts and returned orders open a screen; tapping an uploading order does nothing.
        // An out-of-range position is caught and ignored.
        lv_submission.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    Intent intent= new Intent();
                    OrderBean orderBean= orderAllList.get(position);
                    int orderStauts = orderBean.getStauts();
                    LogUtil.i(TAG,"orderStauts = "+orderStauts);
                    if(orderStauts==Global.ORDER_STATUS_DRAFT){
                        intent.putExtra("orderBean", orderBean);
                        intent.putExtra("order_flag", 2);
                        // A draft with a server order id is an edited returned order, so it
                        // reopens in ReturnedActivity instead of the new-order editor.
                        if(orderBean.getServerOrderId()>0){
                            intent.setClass(mActivity, ReturnedActivity.class);
                            intent.putExtra("serverOrderId",orderBean.getServerOrderId());
                        }else{
                            intent.setClass(mActivity,EditEvaluationActivity.class);

                        }

                        mActivity.startActivityForResult(intent, MainActivity.REQUESTCODETOEDIT);
                    }else if(orderStauts==Global.ORDER_STATUS_RETURNED){
                        intent.putExtra("orderBean",orderBean);
                        intent.setClass(mActivity,ReturnedActivity.class);
                        mActivity.startActivityForResult(intent,MainActivity.REQUESTCODBACK);

                    }
                }catch (Exception e){

                }

            }
        });

        lv_submission.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                final OrderBean order = orderAllList.get(position);
                final int orderS = order.getStauts();
                // Drafts are deleted locally, while returned orders are cancelled on the server;
                // the same dialog serves both, with the action word swapped.
                if(orderS==Global.ORDER_STATUS_DRAFT||orderS==Global.ORDER_STATUS_RETURNED){
                    String delName = "删除";
                    if(orderS==Global.ORDER_STATUS_RETURNED){
                        delName="撤单";
                    }
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
                    builder.setMessage("是否"+delName+"?");
                    builder.setNegativeButton("保留", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(delName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The long-pressed draft is removed from the database and from the
                            // in-memory lists, without a reload, even if the list was rebuilt meanwhile.
                            if(orderS==Global.ORDER_STATUS_DRAFT){
                                OrderDao.INSTANCE.deleteOrderByOrderId(order.getOrderId());
                                orderAllList.remove(order);
                                orderDraftList.remove(order);
                                adapter.setDataList(orderAllList);
                                adapter.notifyDataSetChanged();
                                setVisiableView();
                            }else if(orderS==Global.ORDER_STATUS_RETURNED){
                                cancleOrder(order.getServerOrderId());
                            }
                        }
                    });
                    builder.show();

                }
              // true consumes every long press, including those on uploading rows, so a long press
              // does not also fire the item click.
              return true;
            }
        });
        btn_to_edtor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent();
                intent.setClass(mActivity,EditEvaluationActivity.class);

                // Flag 1 opens the editor for a new order; draft edits pass 2.
                intent.putExtra("order_flag", 1);
                mActivity.startActivityForResult(intent, MainActivity.REQUESTCODETOEDIT);
            }
        });
    }

    /**
     * Local ids of orders whose details submission is in flight. removeLoad clears an id when the
     * request ends either way, so a later 100 percent event can submit again.
     */
    private  List<Integer>  loadList = new ArrayList<>();
    /**
     * Submits an order's details once its images are done. The order is re-read from the database,
     * not taken from the list bean.
     */
    private void UpLoadOrderInfo(int orderId){

        //防止同一订单重复提交
               synchronized (lock){
                   if(loadList.contains(orderId)){
                       return;
                   }
                   loadList.add(orderId);
               }
                // An order that is no longer stored (already submitted) comes back as an empty bean.
                OrderBean orderBean = OrderDao.INSTANCE.getOrderByOrderId(orderId);
                // A missing order comes back with a different id, so nothing is submitted for it.
                if(orderBean.getOrderId()==orderId){
                    // A server order id marks a returned order being resubmitted; otherwise it is
                    // a new order sent with its price and remark.
                    if(orderBean.getServerOrderId()>0){
                        uploadReturnedOrder(orderBean);
                    }else {
                        uploadNewSheetMsg(orderBean);
                    }
                }

    }
    /**
     * synchronized on the fragment, not on lock.
     */
    private synchronized void removeLoad(int orderId){
        if(loadList.contains(orderId)){
           try{
               // Integer.valueOf makes remove match by value. remove(int) would treat the id as an
               // index; with [7, 3], removing id 3 by index would be out of range.
               loadList.remove(Integer.valueOf(orderId));
           }catch (Exception e){

           }
        }
    }
    /**
     * Sends the URL map from OrderDao with the bean's price and remark as a new order.
     */
    private void uploadNewSheetMsg(final OrderBean orderBean) {
        final int orderId =orderBean.getOrderId();
        HashMap<String,List<String>> map = OrderDao.INSTANCE.selectJsonQnUrlsByOrderId(orderId);
        RequestData.uploadNewSheetMsg(map, orderBean.getPrice(), orderBean.getRemark(), new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // The success message is sent only while the order is still in orderLoadingList;
                // otherwise only the database status changes.
                int itemIndex =getIndexByOrderId(orderId);
                OrderDao.INSTANCE.updateOrderStatus(orderId,Global.ORDER_STATUS_UPLAD_SUCCES);
                if(itemIndex>=0){
                    LogUtil.i(TAG,"uploadimg uploadNewSheetMsg  itemIndex"+itemIndex);
                    Message message = handler.obtainMessage();
                    message.what=uploadComplete;
                    message.arg1=orderId;
                    handler.sendMessage(message);
                    //提交成功后删除本地订单
                    OrderDao.INSTANCE.deleteOrderByOrderId(orderId);
                }
				removeLoad(orderId);

            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                LogUtil.i(TAG,"uploadimg uploadNewSheetMsg fail ");
                // The status is the one read when submission started, so only an order that was
                // uploading is marked failed.
                if(orderBean.getStauts()==Global.ORDER_STATUS_UPLADING) {
                    OrderDao.INSTANCE.updateOrderStatus(orderBean.getOrderId(), Global.ORDER_STATUS_UPLAD_FAIL);
                }
                removeLoad(orderId);
                // Triggers a database re-read, so the failed status appears in the list.
                handler.sendEmptyMessage(refreshupFail);
            }
        });
    }

    /**
     * Rebuilds the data only. The refreshupFail message runs it and then rebinds the adapter.
     */
    public void refreshupLoadingListWhenFail() {
        // Failed orders returned by getUpLoadingOrders keep their failed status here, unlike
        // getDbData, which resets them to uploading.
        orderAllList.clear();
        orderLoadingList =OrderDao.INSTANCE.getUpLoadingOrders();
        orderDraftList=OrderDao.INSTANCE.getOrdersByStatus(Global.ORDER_STATUS_DRAFT);
        handlerBackList();
        orderAllList.addAll(orderLoadingList);
        orderAllList.addAll(backList);
        orderAllList.addAll(orderDraftList);
    }

    /**
     * Re-reads drafts only; uploading and returned orders are reused from memory.
     */
    public void onlyUpdateDraft(){
        orderAllList.clear();
        orderAllList.addAll(orderLoadingList);
        orderAllList.addAll(backList);
        orderDraftList=OrderDao.INSTANCE.getOrdersByStatus(Global.ORDER_STATUS_DRAFT);
        orderAllList.addAll(orderDraftList);
        adapter.setDataList(orderAllList);
        adapter.notifyDataSetChanged();
        setVisiableView();
    }

    /**
     * Re-reads uploading orders and drafts, keeps backList as it is, and scrolls to the top so the
     * changed rows are in view.
     */
    public void updateDraftAndUpLoad(){
        orderAllList.clear();
        orderLoadingList =OrderDao.INSTANCE.getUpLoadingOrders();
        orderAllList.addAll(orderLoadingList);
        orderAllList.addAll(backList);
        orderDraftList=OrderDao.INSTANCE.getOrdersByStatus(Global.ORDER_STATUS_DRAFT);
        orderAllList.addAll(orderDraftList);
        refreshAllProgress();
        adapter.setDataList(orderAllList);
        adapter.notifyDataSetChanged();
        setVisiableView();
        // setSelection(0) is skipped on an empty list.
        if(orderAllList.size()>0)
            lv_submission.setSelection(0);
    }
    /**
     * Re-reads uploading orders and deduplicates the returned ones against them; drafts are reused
     * from memory.
     */
    public void updateUploadAndBack(){
        orderAllList.clear();
        orderLoadingList =OrderDao.INSTANCE.getUpLoadingOrders();
        handlerBackList();
        orderAllList.addAll(orderLoadingList);
        orderAllList.addAll(backList);
        orderAllList.addAll(orderDraftList);
        refreshAllProgress();
        adapter.setDataList(orderAllList);
        adapter.notifyDataSetChanged();
        setVisiableView();
        if(orderAllList.size()>0)
        lv_submission.setSelection(0);
    }

    /**
     * Resubmits a returned order with the stored image URLs. The cast expects
     * queryAllQiNiuUrlByOrderId to return an ArrayList.
     */
    public void uploadReturnedOrder(final OrderBean orderBean) {
        ArrayList<String> list = (ArrayList<String>) ImageDao.INSTANCE.queryAllQiNiuUrlByOrderId(orderBean.getOrderId());
        RequestData.uploadBackSheet(orderBean.getServerOrderId(), list, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                //删除本地订单
                OrderDao.INSTANCE.deleteOrderByOrderId(orderBean.getOrderId());
                // The row's finished animation runs from the uploadComplete message. Then the
                // returned-order list is fetched again, and its refreshbackList message rebuilds
                // the whole list.
                Message message = handler.obtainMessage();
                message.what=uploadComplete;
                message.arg1=orderBean.getOrderId();
                // Cleared before the message is sent, so the order id can be submitted again.
                removeLoad(orderBean.getOrderId());
                handler.sendMessage(message);
                refreshbackListFromServer();
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                removeLoad(orderBean.getOrderId());
                if(orderBean.getStauts()==Global.ORDER_STATUS_UPLADING) {
                    OrderDao.INSTANCE.updateOrderStatus(orderBean.getOrderId(), Global.ORDER_STATUS_UPLAD_FAIL);
                }

                //刷新
                handler.sendEmptyMessage(refreshupFail);
            }
        });
    }
    /**
     * Cancels a returned order on the server by its server order id. A progress dialog stays up
     * until the refreshbackList message dismisses it.
     */
    private void cancleOrder(int orderId){
        deleteloading = new CustomProgressDialog(mActivity, "正在撤单...");
        deleteloading.show();
        RequestData.cancleOrder(orderId, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // On success the list is reloaded from the server, and that request's message
                // dismisses the dialog.
                refreshbackListFromServer();
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                Message message = handler.obtainMessage();
                message.what=refreshbackList;
                message.obj=errorInfo;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Replaces backList from the server, then rebuilds through refreshbackList on the handler
     * thread.
     */
    private void refreshbackListFromServer(){
        RequestData.getBackOrderList(2, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
             // backList is replaced on the callback's thread; the list is rebuilt from it only
             // after the message is handled.
             backList= ParseJson.getInstance().getBackOrderListData(data);
                handler.sendEmptyMessage(refreshbackList);
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                // On failure the old backList is kept and the list is rebuilt from it.
                handler.sendEmptyMessage(refreshbackList);
            }
        });
    }


    /**
     * Uploading orders are re-read and deduplicated against the new backList; drafts come from
     * memory.
     */
    private void refreshBackList(){
        orderLoadingList =OrderDao.INSTANCE.getUpLoadingOrders();
        handlerBackList();
       orderAllList.clear();
       orderAllList.addAll(orderLoadingList);
       orderAllList.addAll(backList);
       orderAllList.addAll(orderDraftList);
       adapter.setDataList(orderAllList);
        adapter.notifyDataSetChanged();
        setVisiableView();
    }
    /**
     * Fades the tv_msg notice from 0.8 to 0 alpha over 2.5 seconds and hides it at the end.
     */
    public void showToast(){
        AlphaAnimation animation =
                //0.8f到0.0f为透明度
                new AlphaAnimation(0.8f, 0.0f);
        animation.setDuration(2500);
        animation.setRepeatCount(0);
        // Fill-after holds the final transparent frame; the end listener then sets the view to
        // GONE.
        animation.setFillAfter(true);
        tv_msg.setAnimation(animation);
        animation.startNow();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_msg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_msg.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
    }
    /**
     * Shows the empty-state view only when no order of any kind is listed.
     */
    private void setVisiableView(){
        if(orderAllList.size()==0){
            lin_no_car.setVisibility(View.VISIBLE);
        }else
            lin_no_car.setVisibility(View.GONE);

    }

}
