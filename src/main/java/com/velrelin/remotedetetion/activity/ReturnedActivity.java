/*
 * Shows the detail screen for a returned order. It loads the order from saved state or the intent,
 * makes sure a local database row exists for it, then asks the server for the back-order detail.
 * The network callback passes its results by message code to a main-thread Handler, which builds
 * the history, needs-change and add-photo adapters, fills the reason and valuation fields, or
 * shows an error dialog. Camera and browse screens report back through onActivityResult or
 * EventBus events keyed by request codes 4 and 5, and each code refreshes one of the two editable
 * lists. Submit compares the saved photo count with the number of wrong photos, marks the local
 * order as uploading and starts the upload pool.
 */
package com.velrelin.remotedetetion.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.adapter.ReturnHistoryPicsListAdapter;
import com.velrelin.remotedetetion.adapter.ReturnedAddGridAdapter;
import com.velrelin.remotedetetion.adapter.ReturnedNeedChangeAdapter;
import com.velrelin.remotedetetion.bean.EventBusBean;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.bean.PicturesBean;
import com.velrelin.remotedetetion.bean.ReturnImageBean;
import com.velrelin.remotedetetion.bean.ReturnModel;
import com.velrelin.remotedetetion.bean.ReturnedDataBean;
import com.velrelin.remotedetetion.camera.BrowsePicturesActivity;
import com.velrelin.remotedetetion.camera.CameraActivity;
import com.velrelin.remotedetetion.customview.CustomAlertDialog;
import com.velrelin.remotedetetion.customview.CustomProgressDialog;
import com.velrelin.remotedetetion.customview.ObservableScrollView;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.parse.ParseJson;
import com.velrelin.remotedetetion.upload.UploadThreadPoolExecutor;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.Global;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.ScreenTools;
import com.velrelin.remotedetetion.webview.WebViewActivity;
import com.velrelin.remotedetetion.wiget.OperationActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 退回订单详情页面
 */
public class ReturnedActivity extends OperationActivity implements View.OnClickListener {
    /**
     * Request code for results from the needs-change photo list. It is also used as the EventBus
     * event id that triggers refreshWrongList.
     */
    public static final int REQUESTCODECAMERA_4 = 4;
    /**
     * Request code used by the add-photo grid for both camera and browse launches. As an event id
     * it triggers refreshAddList.
     */
    public static final int REQUESTCODECAMERA_5 = 5;

    /**
     * Result code set only after a successful submit is confirmed; the server order id travels in
     * the "orderId" extra.
     */
    public static final int RESULTCODE_BACK_SUBMIT = 14;
    /**
     * Message codes handled by the Handler built in initView; each code selects one switch branch.
     */
    private static final int WHAT_PICTURES_DATA_READY = 0;
    private static final int WHAT_WRONG_DATA_READY = 1;
    private static final int WHAT_SET_TEXTVIEW = 2;
    private static final int WHAT_LOADING_ERROR = 3;

    private RadioButton rb_error, rb_car_models, rb_certificates, rb_appended, rb_editor;
    private ObservableScrollView scrollView;
    private LinearLayout lin_title1, lin_service;
    private Button btn_saveDraft, btn_submit;
    private ListView lv_needChange, lv_history_imgs;
    private GridView grid_add;
    // 主线程消息处理
    private Handler handler;
    private ReturnHistoryPicsListAdapter hisListAdapter;
    private ReturnedNeedChangeAdapter returnedNeedChangeAdapter;
    private ReturnedAddGridAdapter returnedAddGridAdapter;

    /**
     * Column width in pixels, computed by calculateViewSize and passed to the history,
     * needs-change and add-grid adapters.
     */
    private int imgItemWidth;
    /**
     * Read once when the activity is constructed; oneBeanToMany uses it as the prefix for every
     * picture URL.
     */
    private String imageUrlBase = CurrentUserSPFUtil.INSTANCE.getPictureUrl();

    /**
     * One ReturnModel per group title, filled in the network callback and read by the history
     * adapter once WHAT_PICTURES_DATA_READY arrives.
     */
    private List<ReturnModel> modelList = new ArrayList<ReturnModel>();
    /**
     * The same list object the needs-change adapter displays, so refreshWrongList must change it
     * in place rather than replace it.
     */
    private List<ReturnImageBean> wrongList;
    private OrderBean orderBean;
    private ReturnedDataBean returnedDataBean;

    private TextView tv_main_reason,
            tv_price;
    private EditText et_price, et_remark;
    private String main_reason, valuation, remark;
    private CustomProgressDialog loading;

    /**
     * Stays -1 until the wrong-photo list arrives or when that list is null; canUpload then passes
     * with any count of zero or more.
     */
    private int wrongCount = -1;
    private int serverOrderId;
    /**
     * Local database id, resolved or created by insertOrder and passed to the adapters and camera
     * intents.
     */
    private int localOrderId;
    private final String BACKGROUPNAME = "退回";

    /**
     * Saved added photos followed by one placeholder tile; the grid adapter and the click listener
     * both index into this list by position.
     */
    List<ImageBean> listAdd = new ArrayList<ImageBean>();


    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_returned);
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Events with id 4 or 5 run the same refreshes as onActivityResult, so either path updates the
     * lists.
     */
    @Subscribe
    public void onEventMainThread(EventBusBean event) {
        if(event.getEventId() == REQUESTCODECAMERA_4){
            refreshWrongList();
        }else if(event.getEventId() == REQUESTCODECAMERA_5){
             refreshAddList();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        loading.dismiss();
        wrongList = null;
        super.onDestroy();
    }

    /**
     * Looks up the local row by server id and inserts one only when none exists (id <= 0). The new
     * row is marked uploadable, has the returned status and copies the back picture. Either way
     * localOrderId ends up holding the row id.
     */
    private void insertOrder(){
        localOrderId = OrderDao.INSTANCE.queryOrderIdByServerOrderId(serverOrderId);
        LogUtil.i("","insertOrder localOrderId "+localOrderId);
        if (localOrderId <=0){
            //将OrderBean 插入到数据库中
            OrderBean order = new OrderBean();
            order.setCan_upload(1);
            order.setStauts(Global.ORDER_STATUS_RETURNED);
            order.setServerOrderId(serverOrderId);
            order.setBack_picture(orderBean.getBack_picture());
            localOrderId = OrderDao.INSTANCE.insertNewOrder(order);
        }
    }


    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {
        // Saved state takes priority, so a recreated activity keeps the same order; otherwise the
        // "orderBean" extra from the launching intent is used.
        if(savedInstanceState != null){
            orderBean = (OrderBean) savedInstanceState.getSerializable("orderBean");
        }else{
            orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key that getSavedInstanceData reads back.
        outState.putSerializable("orderBean", orderBean);
    }

    @Override
    public void initView() {
        // Stays visible until the Handler gets its first message, which dismisses it whatever the
        // message code.
        loading = new CustomProgressDialog(ReturnedActivity.this, "加载中...");
        loading.show();

        // serverOrderId must be set before insertOrder, because that lookup queries by it.
        // initView relies on orderBean having been set by getSavedInstanceData.
        serverOrderId = orderBean.getServerOrderId();
        insertOrder();

        setTitle("");


        // The back order number goes into the title only when it is non-empty. setTextViewData
        // later replaces the title with the server's order number.
        if(orderBean.getBack_order_no() != null && orderBean.getBack_order_no().length() > 0){
            String order_no = "-"+orderBean.getBack_order_no();
            setTitle("已退回" + order_no);
        }
        {
            scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
            scrollView.smoothScrollTo(0, 0);// 防止因子布局CheckBox等控件获得焦点而导致ScollView滚动

            lv_needChange = (ListView) findViewById(R.id.lv_needChange);
            lv_history_imgs = (ListView) findViewById(R.id.lv_history_imgs);

            grid_add = (GridView) findViewById(R.id.grid_add);

            rb_error = (RadioButton) findViewById(R.id.rb_error);
            rb_car_models = (RadioButton) findViewById(R.id.rb_car_models);
            rb_certificates = (RadioButton) findViewById(R.id.rb_certificates);
            rb_appended = (RadioButton) findViewById(R.id.rb_appended);
            rb_editor = (RadioButton) findViewById(R.id.rb_editor);

            lin_title1 = (LinearLayout) findViewById(R.id.lin_title1);
            btn_saveDraft = (Button) findViewById(R.id.btn_saveDraft);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            lin_service = (LinearLayout) findViewById(R.id.lin_service);

            tv_main_reason = (TextView) findViewById(R.id.tv_main_reason);

            et_price = (EditText) findViewById(R.id.et_price);
            et_remark = (EditText) findViewById(R.id.et_remark);
            tv_price = (TextView) findViewById(R.id.tv_price);

        }
        // Must run before setAddGridView, because the grid adapter is built with imgItemWidth.
        calculateViewSize();
        setAddGridView();

        // The no-argument Handler binds to the looper of the thread running initView, so every
        // branch below touches views on that thread. It must exist before initData's callback
        // posts to it.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (loading != null) {
                    loading.dismiss();
                }
                if (modelList == null) {
                    modelList = new ArrayList<ReturnModel>();
                }
                // Message.getData creates an empty Bundle when none is set, so this check passes
                // even for the empty error message.
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    switch (msg.what) {
                        case WHAT_PICTURES_DATA_READY:
                            // Built only after the callback has finished adding every group to
                            // modelList, because that message is sent last.
                            hisListAdapter = new ReturnHistoryPicsListAdapter(modelList,
                                    ReturnedActivity.this, imgItemWidth);
                            lv_history_imgs.setAdapter(hisListAdapter);
                            break;
                        case WHAT_WRONG_DATA_READY:
                            // Replaces wrongList with the copy carried in the bundle, and
                            // wrongCount follows its size. For example, three wrong photos mean
                            // canUpload later needs at least three saved photos.
                            wrongList = bundle.getParcelableArrayList("wrongList");
                            if(wrongList == null){
                                wrongCount = -1;
                            }else{
                                wrongCount = wrongList.size();
                            }
                            returnedNeedChangeAdapter = new ReturnedNeedChangeAdapter(ReturnedActivity.this,
                                    wrongList, imgItemWidth,serverOrderId, localOrderId);
                            lv_needChange.setAdapter(returnedNeedChangeAdapter);
                            break;
                        case WHAT_SET_TEXTVIEW:
                            setTextViewData();
                            break;
                        case WHAT_LOADING_ERROR:
                            // No dialog once the user has left the screen.
                            if (isFinishing()) break;
                            // This default text is shown when no error info is attached, as with
                            // the empty message sent after a failed parse, or when the server
                            // message is blank.
                            String erro_msg = "数据异常";
                            if (null != msg.obj){
                                ResponseErrorInfo errorInfo = (ResponseErrorInfo)msg.obj;
                                if(null != errorInfo.getMsg() && errorInfo.getMsg().length() > 0){
                                    erro_msg = errorInfo.getMsg();
                                }
                            }
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ReturnedActivity.this);
                            builder.setMessage(erro_msg);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closes the screen after acknowledgement; the dialog below
                                    // cannot be dismissed by touching outside or by Back.
                                    finish();
                                }
                            });
                            builder.setCanceledOnTouchOutside(false);
                            builder.setCanceledOnBack(false);
                            builder.show();
                            break;
                    }

                }

            }
        };
    }

    /**
     * 计算图片View大小
     */
    private void calculateViewSize() {
        // Two columns with three margins (left, middle, right). For example, a 1080 px screen with
        // a 32 px margin gives (1080 - 96) / 2 = 492 px.
        int screenWidth = ScreenTools.instance().getScreenWidth();

        int space = getResources().getDimensionPixelSize(
                R.dimen.activity_horizontal_margin);

        imgItemWidth = (screenWidth - space * (2 + 1)) / 2;
    }

    @Override
    protected void initData() {

        LogUtil.logger("back", "back 返回数据开始请求");

        // Results come back through handler messages, never by touching views directly inside the
        // callback.
        RequestData.getBackOrderDetail(serverOrderId, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LogUtil.logger("back", "back 返回数据" + data);
                // A null parse result sends an error message with no obj, so the dialog shows the
                // default text.
                returnedDataBean = ParseJson.getInstance().getOrderDetail(data);
                if (returnedDataBean == null) {
                    handler.sendEmptyMessage(WHAT_LOADING_ERROR);
                    return;
                }
                // Set here, then sent through wrongImageDataReady, whose Handler branch replaces
                // it with the bundled copy.
                wrongList = returnedDataBean.getBackreason();
                // 构建文字信息
                handler.sendEmptyMessage(WHAT_SET_TEXTVIEW);
                // 构建错误照片信息
                wrongImageDataReady();

                List<PicturesBean> mPicBeanList = returnedDataBean
                        .getPictures();
                // Group titles come from saved user preferences, with one extra group added at the
                // end. For example, titles [A, B] give three models.
                List<String> listGoups = CurrentUserSPFUtil.INSTANCE.getGoupsOrder();
                listGoups.add("补充");
                for (String title : listGoups) {
                    ReturnModel carModel = new ReturnModel();
                    carModel.setTitle(title);

                    List<PicturesBean> returnImages = new ArrayList<PicturesBean>();

                    // Pictures whose group matches none of the titles are left out of every model.
                    // Each matching bean is expanded into one bean per value.
                    for (PicturesBean bean : mPicBeanList) {
                        if (title != null && title.equals(bean.getGroup())) {
                            List<PicturesBean> picturesBeans = oneBeanToMany(bean);
                            if (picturesBeans != null) {
                                returnImages.addAll(picturesBeans);
                            }
                        }
                    }

                    carModel.setReturnImages(returnImages);

                    modelList.add(carModel);
                }
                // Sent only after every group has been added, so the Handler sees the full
                // modelList.
                Message message = Message.obtain();
                message.what = WHAT_PICTURES_DATA_READY;

                handler.sendMessage(message);
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                LogUtil.logger("back","Error"+ errorInfo.getError());
                // The error info rides in obj so the Handler can show the server's message.
                Message msg = handler.obtainMessage();
                msg.obj = errorInfo;
                msg.what = WHAT_LOADING_ERROR;
                handler.sendMessage(msg);
            }
        });

    }

    //设置文本内容
    private void setTextViewData() {
        // Any exception here is swallowed, leaving the fields with their earlier values, which are
        // null on the first run.
        try {
            main_reason = returnedDataBean.getMain_reason();
            valuation = returnedDataBean.getValuation();
            remark = returnedDataBean.getRemark();
            setTitle("已退回-"+ returnedDataBean.getOrder_no());
        } catch (Exception e) {
        }
        //主要原因
        tv_main_reason.setText(main_reason);
        // 估值
        et_price.setEnabled(false);
        // The fields are disabled, so the valuation and remark are shown read-only.
        et_price.setText(valuation);
        et_remark.setEnabled(false);
        et_remark.setText(remark);

        // A null valuation throws inside transNumber, where the exception is caught and tv_price
        // is left unchanged.
        transNumber(valuation);

    }

    /**
     * 把元转化为万
     */
    private void transNumber(String strPrice) {
        // Divides by 10000 and appends the unit; for example "125000" becomes "12.5". An empty
        // string clears the view, and a non-numeric string throws and is ignored.
        try {
            if (strPrice.length() > 0) {
                BigDecimal price = new BigDecimal(strPrice);
                String strValue = String
                        .valueOf(price.divide(new BigDecimal("10000")));
                tv_price.setText(strValue + "万");
            } else {
                tv_price.setText("");
            }
        } catch (Exception e) {
        }
    }


    //初始化退回需要修改的照片列表
    private void wrongImageDataReady() {
        // The list is passed as a Parcelable list in the bundle, and the Handler reads it back
        // under the same "wrongList" key.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("wrongList", (ArrayList) wrongList);
        Message message = Message.obtain();
        message.what = WHAT_WRONG_DATA_READY;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    protected void setListener() {
        // The five radio buttons work as jump tabs that scroll to sections of the page.
        rb_error.setOnClickListener(this);
        rb_car_models.setOnClickListener(this);
        rb_certificates.setOnClickListener(this);
        rb_appended.setOnClickListener(this);
        rb_editor.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_saveDraft.setOnClickListener(this);
        lin_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_service:
                //点击帮助按钮的时候聊天界面跳转
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://support.example/mobile/talk.html");
                intent.putExtra("from","chat");
                startActivity(intent);
                break;
            case R.id.btn_saveDraft:
                // Shows a confirmation dialog; no data is written on this path.
                saveToDraft();
                break;
            case R.id.btn_submit:
                changeBackOrderStatus(serverOrderId);
                break;
            case R.id.rb_error:
                // 错误原因一栏
                scrollView.smoothScrollTo(0, lin_title1.getTop());
                break;
            case R.id.rb_car_models:
                scrollView.smoothScrollTo(0, lv_history_imgs.getTop());
                break;
            case R.id.rb_certificates:
                // Skips the first history row. If that row is not laid out, getChildAt returns
                // null, the exception is caught and no scroll happens.
                try{
                    scrollView.smoothScrollTo(0,
                            lv_history_imgs.getChildAt(0).getHeight() + lv_history_imgs.getTop());
                }catch (Exception e){

                }
                break;
            case R.id.rb_appended:
                try{
                    // Skips the first three history rows; it needs all three rows to be laid out,
                    // otherwise nothing happens.
                    scrollView.smoothScrollTo(0,
                            lv_history_imgs.getChildAt(0).getHeight()
                                    + lv_history_imgs.getChildAt(1).getHeight()
                                    + lv_history_imgs.getChildAt(2).getHeight()
                                    + lv_history_imgs.getTop());
                }catch (Exception e){

                }
                break;
            case R.id.rb_editor:
                // Jumps to the bottom of the scroll view.
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
        }
    }

    @Override
    protected void setOnLeftClick() {
        backAction();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to backAction and consumed, so the default handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishes without setting a result, so the caller receives the default result instead of
     * RESULTCODE_BACK_SUBMIT.
     */
    public void backAction() {
        finish();
    }

    /**
     * 保存草稿
     */
    private void saveToDraft() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ReturnedActivity.this);
        builder.setMessage("保存成功！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }



    /**
     * 一个车型组内多张尺寸的图片
     * @param bean 尺寸图片
     * @return 拆分后的图片列表，无图片时为 null
     */
    public List<PicturesBean> oneBeanToMany(PicturesBean bean) {
        // Returns null when values is null or empty, and the caller checks for that. For example,
        // values ["a.jpg", "b.jpg"] give two beans with URLs base/a.jpg and base/b.jpg that share
        // the display, group and key.
        List<PicturesBean> lists = null;
        List<String> values = bean.getValue();
        if (values != null && values.size() > 0) {
            lists = new ArrayList<PicturesBean>();
            PicturesBean tempBean;
            for (String part : values) {
                tempBean = new PicturesBean();
                tempBean.setDisplay(bean.getDisplay());
                tempBean.setImageUrl(imageUrlBase + "/" + part);
                tempBean.setGroup(bean.getGroup());
                tempBean.setKey(bean.getKey());
                lists.add(tempBean);
            }
            LogUtil.logger("back", "尺寸：" + lists.size());

        }
        return lists;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so any return from a screen launched with code 4 or 5 refreshes
        // its list.
        if (requestCode == REQUESTCODECAMERA_4) {
            refreshWrongList();
        }else if(requestCode == REQUESTCODECAMERA_5){
            refreshAddList();
        }
    }

    private void refreshWrongList(){
        LogUtil.logger("refreshWrongList","refreshWrongList");
        // Copies, clears and re-adds the same items, then notifies the adapter so rows redraw from
        // their current state. Nothing happens while wrongList is null, which also keeps the
        // not-yet-built adapter untouched.
        List<ReturnImageBean> wrongListTemp = new ArrayList<ReturnImageBean>();
        if(wrongList != null) {
            wrongListTemp.addAll(wrongList);
            if (wrongList != null){
                wrongList.clear();
            }
            wrongList.addAll(wrongListTemp);
            returnedNeedChangeAdapter.notifyDataSetChanged();
        }
    }

    private void refreshAddList() {
        LogUtil.logger("refreshAddList","refreshAddList");
        // Loads saved photos in the same group as the placeholder tile. They are kept only when
        // the first one has thumbnail data.
        List<ImageBean> imageBeanList = OrderDao.INSTANCE.getImageBeanByServerOrderIdAndGroup(serverOrderId,"退回添加");
        listAdd.clear();
        if(null != imageBeanList && imageBeanList.size() > 0 && imageBeanList.get(0).getThumbData() != null) {
            listAdd.addAll(imageBeanList);
        }
        // The placeholder always goes last, so the grid has at least one tile for starting a new
        // photo.
        listAdd.add(basePictureMetadata());
        returnedAddGridAdapter.notifyDataSetChanged();
    }


    public boolean canUpload(int localOrderId) {
        // Counts saved images in the returned group for this server order. For example, with
        // wrongCount 3 and a count of 2, the dialog is shown and the method returns false.
        int count =  ImageDao.INSTANCE.selectCountByServerOrderId(serverOrderId,"退回");
        LogUtil.i("","canUpload count = "+count);

        if(count >= wrongCount){
            return true;
        }else{
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ReturnedActivity.this);
            builder.setMessage("您还有未完成的照片，是否返回继续编辑?");
            builder.setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        }
    }

    // 提交返回结果
    public void changeBackOrderStatus(final int serverOrderId) {
        LogUtil.logger("back", "提交测试");
        // Re-queries the local id rather than using the field. A missing row only logs, and
        // nothing is submitted.
        final int localOrderId = OrderDao.INSTANCE.queryOrderIdByServerOrderId(serverOrderId);
        if (localOrderId <= 0) {
            LogUtil.logger("back", "本地数据库中没有找到该订单");

        }else {

            if(canUpload(localOrderId)) {
                //修改本地数据库状态
                OrderDao.INSTANCE.updateOrderStatus(localOrderId, Global.ORDER_STATUS_UPLADING);
                OrderDao.INSTANCE.updateOrderUploadStatus(localOrderId, 1);
                UploadThreadPoolExecutor.INSTANCE.changeStatusAndUploadAll();

                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                        ReturnedActivity.this);
                builder.setTitle("您已提交");
                builder.setMessage("请到待上传中查看状态");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("orderId",serverOrderId);
                                // The result and order id are set only when the user confirms the
                                // dialog, just before the screen closes.
                                setResult(RESULTCODE_BACK_SUBMIT,intent);
                                finish();
                            }
                        });
                builder.setCanceledOnTouchOutside(false);
                builder.setCanceledOnBack(false);
                builder.show();
            }
        }
    }

    private void setAddGridView (){
        // Uses the same margin as calculateViewSize, so the spacing matches the computed column
        // width.
        int space = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        grid_add.setHorizontalSpacing(space);
        grid_add.setVerticalSpacing(space);

        returnedAddGridAdapter = new ReturnedAddGridAdapter(listAdd, ReturnedActivity.this, imgItemWidth ,serverOrderId);
        grid_add.setAdapter(returnedAddGridAdapter);
        // Fills listAdd before the listener is attached, so the grid starts with saved photos and
        // the placeholder.
        refreshAddList();
        grid_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position maps straight into listAdd, placeholder included, so the
                // placeholder also opens the camera.
                ImageBean imageBean = listAdd.get(position);
                //要拍摄的PictureMetadata
                final PictureMetadata pictureMetadata = new PictureMetadata();
                pictureMetadata.setGroup(imageBean.getGroupName());
                pictureMetadata.setDisplay(imageBean.getPart());

                Intent intent = new Intent();
                intent.putExtra("start_flag", 102);
                intent.putExtra("orderId",localOrderId);
                intent.putExtra("serverOrderId",serverOrderId);
                intent.putExtra("picturesStructure",pictureMetadata);
                intent.putExtra("requestcodecamera", REQUESTCODECAMERA_5);

                // If a saved image with thumbnail data exists for this part, the browse screen
                // opens; otherwise the camera does. Both use request code 5.
                ImageBean img = OrderDao.INSTANCE.getImageBeanByServerOrderId(serverOrderId, imageBean.getPart());
                if (img != null && img.getThumbData() != null) {
                    intent.putExtra("imageid", img.getImageId());
                    intent.putExtra("disPlay",imageBean.getPart());
                    intent.setClass(ReturnedActivity.this, BrowsePicturesActivity.class);
                }else {
                    intent.setClass(ReturnedActivity.this, CameraActivity.class);
                }

                startActivityForResult(intent, REQUESTCODECAMERA_5);

            }
        });
    }

    /**
     * The placeholder's group matches the group refreshAddList queries, and its part becomes the
     * display name for a new photo.
     */
    private ImageBean basePictureMetadata() {
        ImageBean imageBean = new ImageBean();
        imageBean.setGroupName("退回添加");
        imageBean.setPart("添加照片");
        return imageBean;
    }
}
