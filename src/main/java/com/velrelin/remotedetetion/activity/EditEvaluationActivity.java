/*
 * Drives the screen for creating or editing an evaluation order that is stored as a local draft
 * row. startWorkByFlag either inserts a new draft or loads an existing one, and the resulting
 * orderId then keys every photo query, draft save and submit. Three photo grids (car models,
 * certificates, appended) are filled from Constants configuration and from images stored for the
 * order. Tapping a cell opens the camera or a picture browser, and the reply comes back through
 * one Handler that rebuilds the matching grid. Back saves or deletes the draft, and submit
 * validates photos and price before marking the order for upload.
 */
package com.velrelin.remotedetetion.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.adapter.EditPhotosGridAdapter;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.EventBusBean;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.camera.BrowsePicturesActivity;
import com.velrelin.remotedetetion.camera.CameraActivity;
import com.velrelin.remotedetetion.customview.CustomAlertDialog;
import com.velrelin.remotedetetion.customview.InnerGridView;
import com.velrelin.remotedetetion.customview.ObservableScrollView;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.upload.UploadThreadPoolExecutor;
import com.velrelin.remotedetetion.util.Constants;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.Global;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.ScreenTools;
import com.velrelin.remotedetetion.webview.WebViewActivity;
import com.velrelin.remotedetetion.wiget.OperationActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description:编辑评估单或者创建评估单界面.<br>
 *
 */
public class EditEvaluationActivity extends OperationActivity implements View.OnClickListener {
    /**
     * Result codes the caller receives: backAction always returns RESULTCODE_SAVE_LOCAL, and
     * submit returns RESULTCODE_SUBMIT with an orderId extra once its dialog is confirmed.
     */
    public static final int RESULTCODE_SERVICE = 11;    //客服返回
    public static final int RESULTCODE_SUBMIT = 12;     //点击了提交按钮
    public static final int RESULTCODE_SAVE_LOCAL = 13; //点击了保存为草稿
    private InnerGridView grid_car_models;
    private InnerGridView grid_certificates;
    private InnerGridView grid_appended;
    private EditPhotosGridAdapter carModelAdapter, certificateAdapter, appendedAdapter;
    private RadioGroup rg_instruction;
    private RadioButton rb_car_models, rb_certificates, rb_appended, rb_editor;
    private Button btn_saveDraft; // 保存为草稿
    private Button btn_submit; // 提交
    private LinearLayout lin_service; // 立即沟通
    private View lin_title1, lin_title2, lin_title3, lin_title4;
    private EditText et_price, et_remark;
    private TextView tv_price;
    private LinearLayout lin_msg;// 信息内容
    private View include_indicator;// 滚动轴
    private ObservableScrollView scrollView;
    /**
     * Local row id of the order. It stays 0 until it is restored from saved state or assigned in
     * startWorkByFlag, and every OrderDao and ImageDao call here is keyed by it.
     */
    private int orderId;
    private int order_flag; // 1创建 2编辑
    private int imgItemWidth;
    /**
     * Order handed in by the caller in edit mode; only its id is read, and it is carried through
     * saved instance state.
     */
    private OrderBean orderBeanDraft;
    private TextView tv_card;

    /**
     * Backing lists of the three grids. The click listeners read them by grid position, so each
     * list must match what its adapter shows.
     */
    private List<PictureMetadata> carModelList = new ArrayList<>();
    private List<PictureMetadata> certificateList = new ArrayList<>();
    private List<PictureMetadata> appendedList = new ArrayList<>();

    /**
     * Request codes for the three grids. They double as Handler message ids, so 1, 2 and 3 each
     * select exactly one refresh method.
     */
    private final int REQUESTCODECAMERA_1 = 1;
    private final int REQUESTCODECAMERA_2 = 2;
    private final int REQUESTCODECAMERA_3 = 3;
    /**
     * Set by either text watcher. isSaveDraft uses it to decide whether an edited order's
     * timestamp is refreshed.
     */
    private boolean isEditorChange = false;
    private List<PictureMetadata> allPictureMetadatas = new ArrayList<PictureMetadata>();

    /**
     * Created as a field, so it runs on the main thread. Every grid refresh is funnelled through
     * it, and message ids other than 1 to 3 are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REQUESTCODECAMERA_1:
                    refleshCarModeView();
                    break;
                case REQUESTCODECAMERA_2:
                    refleshCertificatesView();
                    break;
                case REQUESTCODECAMERA_3:
                    refleshAppendedView();
                    break;
            }
        }
    };

    @Override
    protected void initContentView() {
        LogUtil.logger("edit_order", "edit_activity被打开");
        setContentView(R.layout.activity_edit_evaluation);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBean event) {
        handler.sendEmptyMessageDelayed(event.getEventId(), 0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here means EventBus keeps no reference to the destroyed activity and
        // delivers no more events to it.
        EventBus.getDefault().unregister(this);
        LogUtil.logger("edit_order", "edit Activity 被销毁");
        super.onDestroy();
    }

    @Override
    protected void getSavedInstanceData(Bundle bundle) {
        // Reads back exactly the keys written in onSaveInstanceState. A restored orderId above 0
        // makes startWorkByFlag skip both the insert and the reload from the intent.
        if (bundle != null) {
            orderId = bundle.getInt("orderId");
            order_flag = bundle.getInt("order_flag");
            orderBeanDraft = (OrderBean) bundle.getSerializable("orderBean");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping orderId means a recreated screen can reuse the existing draft row instead of
        // inserting another one.
        outState.putInt("order_flag", order_flag);
        outState.putInt("orderId", orderId);
        outState.putSerializable("orderBean", orderBeanDraft);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void initView() {
        setTitle("创建评估单");
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        // Starts at the top of the page, in line with the car models tab being checked below.
        scrollView.smoothScrollTo(0, 0);
        rg_instruction = (RadioGroup) findViewById(R.id.rg_instruction);
        grid_car_models = (InnerGridView) findViewById(R.id.grid_car_models);
        grid_certificates = (InnerGridView) findViewById(R.id.grid_certificates);
        grid_appended = (InnerGridView) findViewById(R.id.grid_appended);
        rb_car_models = (RadioButton) findViewById(R.id.rb_car_models);
        rb_certificates = (RadioButton) findViewById(R.id.rb_certificates);
        rb_appended = (RadioButton) findViewById(R.id.rb_appended);
        rb_editor = (RadioButton) findViewById(R.id.rb_editor);
        rb_car_models.setChecked(true);
        btn_saveDraft = (Button) findViewById(R.id.btn_saveDraft);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        lin_service = (LinearLayout) findViewById(R.id.lin_service);
        lin_title1 = findViewById(R.id.lin_title1);
        lin_title2 = findViewById(R.id.lin_title2);
        lin_title3 = findViewById(R.id.lin_title3);
        lin_title4 = findViewById(R.id.lin_title4);
        et_price = (EditText) findViewById(R.id.et_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        et_remark = (EditText) findViewById(R.id.et_remark);
        lin_msg = (LinearLayout) findViewById(R.id.lin_msg);
        include_indicator = findViewById(R.id.include_indicator);
        tv_card = (TextView) findViewById(R.id.tv_card);
        // The certificate header shows the configured minimum from the first certificate entry's
        // least value; for example, least "2" appends (至少上传2张) to the group name at index 1 of
        // getGoupsOrder. If either lookup throws, for instance because least is not a number, the
        // label keeps its layout text.
        int cardleast = 0;
        //给行驶证加上数量统计
        try{
            if (Constants.getCertificatesData() != null && Constants.getCertificatesData().size() > 0){
                cardleast = Integer.parseInt(Constants.getCertificatesData().get(0).getLeast());
            }
            tv_card.setText(CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(1) + "(至少上传" + cardleast + "张)");
        }catch (Exception e){
        }
        // Order matters here. startWorkByFlag fixes orderId and order_flag, and calculateViewSize
        // sets imgItemWidth; initGridAdapter then passes both into each adapter it builds.
        startWorkByFlag();
        calculateViewSize();
        // 适配器
        initGridAdapter();
    }

    private void startWorkByFlag() {
        Intent intent = getIntent();
        // order_flag is always reread from the intent, defaulting to -1, so a restored value is
        // overwritten. Any flag other than 1 or 2 takes neither branch.
        order_flag = intent.getIntExtra("order_flag", -1);
        // A new order gets a draft row at once, so photos taken next have an orderId to attach to.
        if (orderId < 1 && order_flag == 1) {
            //新建的panduan
            OrderBean orderBean = new OrderBean();
            orderBean.setStauts(Global.ORDER_STATUS_DRAFT);
            orderBean.setCan_upload(1);
            orderId = OrderDao.INSTANCE.insertNewOrder(orderBean);
        } else if (orderId < 1 && order_flag == 2) {
            // Only the id is taken from the passed order; price and remark come from the stored
            // row. A null or 0 price leaves both price fields empty, while 150000 fills the field
            // and shows 15万.
            orderBeanDraft = (OrderBean) intent.getSerializableExtra("orderBean");
            orderId = orderBeanDraft.getOrderId();
            OrderBean order = OrderDao.INSTANCE.getOrderByOrderId(orderId);
            if (order.getPrice() != null && order.getPrice() > 0) {
                et_price.setText(order.getPrice() + "");
                transNumber(order.getPrice() + "");
            }
            et_remark.setText(order.getRemark());
        }

        // Once a new order has a row id, it is treated as an edit from here on. Flag 1 survives
        // only when insertNewOrder returned an id below 1.
        if (orderId > 0 && order_flag == 1) {
            order_flag = 2;
        }

        LogUtil.i("orderCreate", "orderId = " + orderId);
    }

    private void calculateViewSize() {
        int screenWidth = ScreenTools.instance().getScreenWidth();
        int space = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // This fits two items per row with three gaps (left, middle and right). For example, a
        // 1080 px screen with a 32 px margin gives (1080 - 96) / 2 = 492 px per item.
        imgItemWidth = (screenWidth - space * 3) / 2;
        grid_car_models.setHorizontalSpacing(space);
        grid_car_models.setVerticalSpacing(space);
        grid_certificates.setHorizontalSpacing(space);
        grid_certificates.setVerticalSpacing(space);
        grid_appended.setHorizontalSpacing(space);
        grid_appended.setVerticalSpacing(space);
    }

    private void initGridAdapter() {
        // The grids start from the configured slot lists. In edit mode the certificate and
        // appended lists are then rebuilt from stored images by the refresh methods.
        carModelList = Constants.getModelData();
        certificateList = Constants.getCertificatesData();
        appendedList = Constants.getAppendedData();
        carModelAdapter = new EditPhotosGridAdapter(EditEvaluationActivity.this, imgItemWidth, orderId);
        carModelAdapter.setOrderFromFlag(order_flag);
        carModelAdapter.setPicturesStructureList(carModelList);
        grid_car_models.setAdapter(carModelAdapter);
        // startWorkByFlag turns flag 1 into 2 as soon as an id exists, so this branch runs only
        // while orderId is below 1.
        if (order_flag == 1) {
            // 创建订单
            certificateAdapter = new EditPhotosGridAdapter(EditEvaluationActivity.this, imgItemWidth, orderId);
            certificateAdapter.setOrderFromFlag(order_flag);
            certificateAdapter.setPicturesStructureList(certificateList);
            grid_certificates.setAdapter(certificateAdapter);
            appendedAdapter = new EditPhotosGridAdapter(EditEvaluationActivity.this, imgItemWidth, orderId);
            appendedAdapter.setOrderFromFlag(order_flag);
            appendedAdapter.setPicturesStructureList(appendedList);
            grid_appended.setAdapter(appendedAdapter);
        } else {
            //编辑订单
            refleshCertificatesView();
            refleshAppendedView();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        rb_car_models.setOnClickListener(this);
        rb_certificates.setOnClickListener(this);
        rb_appended.setOnClickListener(this);
        rb_editor.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_saveDraft.setOnClickListener(this);
        lin_service.setOnClickListener(this);

        grid_car_models.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A car model cell asks ImageDao whether an image is stored for this order and
                // slot key. An imageId above 0 opens the browser on that image; otherwise the
                // camera opens for the empty slot.
                PictureMetadata pictureMetadata = carModelList.get(position);
                Intent intent = new Intent();
                intent.putExtra("start_flag", 101);
                intent.putExtra("orderId", orderId);
                intent.putExtra("order_flag", order_flag);
                intent.putExtra("picturesStructure", pictureMetadata);
                intent.putExtra("position", position);
                // The same code is sent as an extra and used as the request code, so
                // onActivityResult routes the reply to refleshCarModeView.
                intent.putExtra("requestcodecamera", REQUESTCODECAMERA_1);
                ImageBean imageBean = ImageDao.INSTANCE.getImageBeanByKey(orderId, pictureMetadata.getKey());
                if(imageBean.getImageId() > 0){
                    intent.putExtra("imageid", imageBean.getImageId());
                    intent.setClass(EditEvaluationActivity.this, BrowsePicturesActivity.class);
                }else{
                    intent.setClass(EditEvaluationActivity.this, CameraActivity.class);
                }
                startActivityForResult(intent, REQUESTCODECAMERA_1);
            }
        });
        grid_certificates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Certificate cells decide by the entry's thumbnail. Entries rebuilt from stored
                // images carry a thumbnail and fillPicId and open the browser, while the trailing
                // add slot built in refleshCertificatesView has no thumbnail and opens the camera.
                PictureMetadata pictureMetadata = certificateList.get(position);
                Intent intent = new Intent();
                intent.putExtra("start_flag", 102);
                intent.putExtra("orderId", orderId);
                intent.putExtra("order_flag", order_flag);
                intent.putExtra("picturesStructure", pictureMetadata);
                intent.putExtra("requestcodecamera", REQUESTCODECAMERA_2);
                if(pictureMetadata.getBytes_thum() != null){
                    intent.putExtra("imageid", pictureMetadata.getFillPicId());
                    intent.setClass(EditEvaluationActivity.this, BrowsePicturesActivity.class);
                }else{
                    intent.setClass(EditEvaluationActivity.this, CameraActivity.class);
                }
                startActivityForResult(intent, REQUESTCODECAMERA_2);
            }
        });
        grid_appended.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as for certificates. The trailing slot added by refleshAppendedView
                // never has a thumbnail, so tapping it opens the camera.
                PictureMetadata pictureMetadata = appendedList.get(position);
                Intent intent = new Intent();
                intent.putExtra("start_flag", 102);
                intent.putExtra("orderId", orderId);
                intent.putExtra("order_flag", order_flag);
                intent.putExtra("picturesStructure", pictureMetadata);
                intent.putExtra("requestcodecamera", REQUESTCODECAMERA_3);
                if(pictureMetadata.getBytes_thum() != null){
                    intent.putExtra("imageid", pictureMetadata.getFillPicId());
                    intent.setClass(EditEvaluationActivity.this, BrowsePicturesActivity.class);
                }else{
                    intent.setClass(EditEvaluationActivity.this, CameraActivity.class);
                }
                startActivityForResult(intent, REQUESTCODECAMERA_3);
            }
        });
        // Any price edit marks the form as changed and updates the 万 label live from the full
        // field text.
        et_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditorChange = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String priceText = et_price.getText().toString();
                transNumber(priceText);
            }
        });
        // Remark edits only mark the form as changed, which later drives the timestamp rule in
        // isSaveDraft.
        et_remark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditorChange = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void transNumber(String strPrice) {
        try{
            if (strPrice.length() > 0) {
                // Dividing by 10000 always terminates, so BigDecimal.divide without a MathContext
                // cannot throw here. For example, 12345 shows 1.2345万 and 150000 shows 15万. Text
                // that is not a number makes the constructor throw, and the label then keeps its
                // previous value.
                BigDecimal price = new BigDecimal(strPrice);
                String strValue = String.valueOf(price.divide(new BigDecimal("10000")));
                tv_price.setText(strValue + "万");
            } else {
                tv_price.setText("");
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        // Each section tab scrolls the page to the top of its header view. The editor tab scrolls
        // to the end of the page instead.
        switch (v.getId()) {
            case R.id.lin_service: // 立即沟通
                // Opens the chat page in the in-app web view, tagged with from = chat.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://chat.example/mobile/talk.html");
                intent.putExtra("from", "chat");
                startActivity(intent);
                break;
            case R.id.btn_saveDraft: // 保存为草稿
                saveDraftAction();
                break;
            case R.id.btn_submit: // 提交
                submit();
                break;
            case R.id.rb_car_models:
                scrollView.smoothScrollTo(0, lin_title1.getTop());
                break;
            case R.id.rb_certificates:
                scrollView.smoothScrollTo(0, lin_title2.getTop());
                break;
            case R.id.rb_appended:
                scrollView.smoothScrollTo(0, lin_title3.getTop());
                break;
            case R.id.rb_editor:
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
        boolean result;
        // The hardware back key takes the same save-and-close path as the title bar's back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Leaving always tries to save the draft and always returns RESULTCODE_SAVE_LOCAL. An order
     * that is still empty is deleted, so backing out of a blank new order leaves no record.
     */
    public void backAction() {
        if (!isSaveDraft()) {
            OrderDao.INSTANCE.deleteOrderByOrderId(orderId);
        }
        setResult(RESULTCODE_SAVE_LOCAL);
        finish();
    }

    /**
     * 保存草稿.<br>
     *
     */
    private void saveDraftAction() {
        // isSaveDraft does the actual write. This method only reports the outcome, and the
        // no-content case writes nothing.
        if (isSaveDraft()) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setMessage("保存成功！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setMessage("您的订单还没有内容，不能保存");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * This returns false only when price, remark and photos are all empty. The order row is then
     * left as it is.
     */
    private boolean isSaveDraft() {
        OrderBean orderBean = new OrderBean();
        String strPrice = et_price.getText().toString();
        String strRemark = et_remark.getText().toString();
        // Price is only set on the bean when text exists, so an empty field leaves it unset in the
        // update.
        if (strPrice.length() > 0) {
            orderBean.setPrice(Integer.parseInt(strPrice));
        }
        // New orders never refresh the timestamp. Edited ones refresh it only when price or remark
        // changed, so adding photos alone leaves the timestamp as it was.
        boolean isNeedUpdateTime = false;
        if(order_flag == 1){
            // 新建的不更新时间
            isNeedUpdateTime = false;
        }else{
            if(isEditorChange){
                isNeedUpdateTime = true;
            }else{
                isNeedUpdateTime = false;
            }
        }
        boolean isSaveSuccess;
        // Text in either field is enough to save. Otherwise the draft counts as non-empty only if
        // OrderDao reports stored photos for this order.
        if (strRemark.length() != 0 || strPrice.length() != 0) {
            orderBean.setRemark(strRemark);
            orderBean.setOrderId(orderId);
            orderBean.setStauts(Global.ORDER_STATUS_DRAFT);
            OrderDao.INSTANCE.updateOrderFroDraft(orderBean,isNeedUpdateTime);
            isSaveSuccess = true;
        } else {
            if (OrderDao.INSTANCE.isExistPics(orderId)) {
                orderBean.setRemark(strRemark);
                orderBean.setOrderId(orderId);
                orderBean.setStauts(Global.ORDER_STATUS_DRAFT);
                OrderDao.INSTANCE.updateOrderFroDraft(orderBean,isNeedUpdateTime);
                isSaveSuccess = true;
            } else {
                isSaveSuccess = false;
            }
        }
        return isSaveSuccess;
    }

    /**
     * 提交订单
     */
    private void submit() {
        // isAllInput shows its own dialog on failure, so nothing is written unless every check
        // passes.
        if (isAllInput()) {
            OrderBean orderBean = new OrderBean();
            // isAllInput has already required a non-empty price, so this parse always runs on a
            // successful submit.
            if (et_price.getText().toString().length() > 0) {
                orderBean.setPrice(Integer.parseInt(et_price.getText().toString()));
            }
            orderBean.setRemark(et_remark.getText().toString());
            orderBean.setOrderId(orderId);
            orderBean.setTitleName("上传");
            orderBean.setStauts(Global.ORDER_STATUS_UPLADING);
            // Passing true refreshes the timestamp on every submit, whereas draft saves depend on
            // isEditorChange.
            OrderDao.INSTANCE.updateOrderFroDraft(orderBean,true);
            //设置上传状态
            OrderDao.INSTANCE.updateOrderUploadStatus(orderId, 1);
            //修改数据库中订单状态后开始上传订单
            UploadThreadPoolExecutor.INSTANCE.changeStatusAndUploadAll();
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setTitle("您已提交");
            builder.setMessage("请到待提交中查看状态");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orderId);
                    setResult(RESULTCODE_SUBMIT, intent);
                    finish();
                }
            });
            // The dialog cannot be dismissed by touch or back, so the activity finishes only
            // through the confirm button, which returns RESULTCODE_SUBMIT with orderId.
            builder.setCanceledOnTouchOutside(false);
            builder.setCanceledOnBack(false);
            builder.show();
        }
    }

    /**
     * Marks the price row: 0 draws its two divider lines grey and 1 draws them red; any other
     * value changes nothing.
     */
    private void setPriceBgLineColor(int type) { // 0 normal 1 red
        int grey_color = BaseApplication.getInstance().getResources().getColor(R.color.divider);
        int red_color = BaseApplication.getInstance().getResources().getColor(R.color.red);
        if (type == 0) {
            findViewById(R.id.line_top).setBackgroundColor(grey_color);
            findViewById(R.id.line_bottoom).setBackgroundColor(grey_color);
        } else if (type == 1) {
            findViewById(R.id.line_top).setBackgroundColor(red_color);
            findViewById(R.id.line_bottoom).setBackgroundColor(red_color);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logger("edit_order", "编辑界面接收到结果onActivityResult:"+requestCode);
        // Every reply is routed by requestCode, regardless of resultCode or data. A cancelled
        // camera therefore still refreshes that grid from stored data.
        handler.sendEmptyMessageDelayed(requestCode, 0);
    }

    private void refleshCarModeView(){
        // Switches the adapter to edit mode and refills carModelList in place from Constants,
        // because the click listener reads that list by position.
        carModelAdapter.setOrderFromFlag(2);
        carModelList.clear();
        carModelList.addAll(Constants.getModelData());
        carModelAdapter.notifyDataSetChanged();
    }

    private void refleshCertificatesView() {
        // The first configured certificate entry is the template for group, key, least, mask and
        // required flag. Without certificate config, nothing is built and the adapter may stay
        // null.
        if(Constants.getCertificatesData() == null || Constants.getCertificatesData().size() == 0){
            return;
        }
        PictureMetadata pictureMetadata = Constants.getCertificatesData().get(0);
        String groupName = pictureMetadata.getGroup();
        String key = pictureMetadata.getKey();
        String least = pictureMetadata.getLeast();
        String mask = pictureMetadata.getMask();

        // With stored images, the list becomes one entry per image plus a trailing add slot; for
        // example, two images give three entries. With none, it falls back to the configured
        // entries with no extra slot.
        List<ImageBean> imageBeanList = ImageDao.INSTANCE.getOrderImageListByKey(orderId,key);
        int size = imageBeanList.size();
        if (imageBeanList.size() > 0) {
            certificateList.clear();
            for (int i = 0; i < size; i++) {
                ImageBean imgBean = imageBeanList.get(i);
                PictureMetadata newP = new PictureMetadata();
                newP.setGroup(groupName);
                newP.setBytes_thum(imgBean.getThumbData());
                newP.setDisplay(imgBean.getPart());
                newP.setKey(key);
                newP.setMask(mask);
                newP.setFillPicId(imgBean.getImageId());
                certificateList.add(newP);
            }
            PictureMetadata newP = new PictureMetadata();
            newP.setGroup(groupName);
            newP.setDisplay("添加照片");
            newP.setKey(key);
            newP.setMask(mask);
            newP.setRequire(pictureMetadata.getRequire());
            certificateList.add(newP);
        } else {
            certificateList.clear();
            certificateList.addAll(Constants.getCertificatesData());
        }
        // In edit mode this is where the adapter is first created. Either way it is forced to flag
        // 2 and given the rebuilt list.
        if (certificateAdapter == null) {
            certificateAdapter = new EditPhotosGridAdapter(EditEvaluationActivity.this, imgItemWidth,orderId);
            certificateAdapter.setOrderFromFlag(2);
            certificateAdapter.setPicturesStructureList(certificateList);
            grid_certificates.setAdapter(certificateAdapter);
        } else {
            certificateAdapter.setOrderFromFlag(2);
            certificateAdapter.setPicturesStructureList(certificateList);
            certificateAdapter.notifyDataSetChanged();
        }
    }

    private void refleshAppendedView(){
        // Without appended config nothing is built, and appendedAdapter may stay null.
        if(Constants.getAppendedData() == null || Constants.getAppendedData().size() == 0){
            return;
        }
        PictureMetadata pictureMetadata = Constants.getAppendedData().get(0);
        String groupName = pictureMetadata.getGroup();
        String key = pictureMetadata.getKey();
        String mask = pictureMetadata.getMask();
        String display = pictureMetadata.getDisplay();
        // Unlike the certificate grid, the appended list always ends with an add slot carrying the
        // template's display text. Zero images give one entry, and three give four.
        List<ImageBean> imageBeanList = ImageDao.INSTANCE.getOrderImageListByKey(orderId,key);
        int size = imageBeanList.size();
        appendedList.clear();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ImageBean imgBean = imageBeanList.get(i);
                PictureMetadata newP = new PictureMetadata();
                newP.setGroup(groupName);
                newP.setDisplay(imgBean.getPart());
                newP.setBytes_thum(imgBean.getThumbData());
                newP.setFillPicId(imgBean.getImageId());
                newP.setMask(mask);
                newP.setKey(key);
                LogUtil.i("", "img.getPart()" + imgBean.getPart());
                appendedList.add(newP);
            }
        }
        PictureMetadata newP = new PictureMetadata();
        newP.setGroup(groupName);
        newP.setDisplay(display);
        newP.setKey(key);
        appendedList.add(newP);
        LogUtil.i("插入图片成功", "返回size" + size + appendedList.toString());

        if (appendedAdapter == null) {
            appendedAdapter = new EditPhotosGridAdapter(EditEvaluationActivity.this, imgItemWidth,orderId);
            appendedAdapter.setOrderFromFlag(2);
            appendedAdapter.setPicturesStructureList(appendedList);
            grid_appended.setAdapter(appendedAdapter);
        } else {
            appendedAdapter.setOrderFromFlag(2);
            appendedAdapter.setPicturesStructureList(appendedList);
            appendedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    private void closeInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Set on every validation and handed to the adapters of failing grids before they redraw.
     */
    boolean isClickSubmit = false;

    /**
     * Runs all three checks before deciding: every car model slot has a thumbnail, the certificate
     * list meets the configured minimum, and a price is entered. Each failure also marks its own
     * area on screen.
     */
    private boolean isAllInput() {
        isClickSubmit = true;
        boolean car = true;
        boolean card = true;
        boolean price = true;

        Map<String, List<Integer>> map = new HashMap<String, List<Integer>>();

        // Each car model entry without a thumbnail is marked unfilled and its group recorded. Only
        // the map's size is used, so a single missing photo fails the check.
        for (int i = 0; i < carModelList.size(); i++) {
            List<Integer> listInt = new ArrayList<Integer>();
            if (carModelList.get(i).getBytes_thum() == null) {
                listInt.add(i);
                carModelList.get(i).setFill(false);
                map.put(carModelList.get(i).getGroup(), listInt);
            }
        }
        if (map.size() > 0) {
            car = false;
            isClickSubmit = true;
            carModelAdapter.setIsClickSubmit(isClickSubmit);
            carModelAdapter.notifyDataSetChanged();
        }

        int cardleast = 0;
        try{
            if (Constants.getCertificatesData() != null && Constants.getCertificatesData().size() > 0){
                cardleast = Integer.parseInt(Constants.getCertificatesData().get(0).getLeast());
            }
        }catch (Exception e){
        }
        // The certificate list carries a trailing add slot, so "least" photos need least + 1
        // entries. For example, least 2 requires 2 photos plus the slot, which is 3 entries.
        // Without certificate config the adapter was never created and there is nothing to check.
        if (certificateAdapter != null && certificateList.size() < cardleast + 1) {
            card = false;
            certificateAdapter.setIsClickSubmit(isClickSubmit);
            certificateAdapter.notifyDataSetChanged();
        }
        // An empty price turns the price row's divider lines red.
        if (et_price.getText().toString().length() == 0) {
            price = false;
            setPriceBgLineColor(1);
        }
        if (car && card && price) {
            return true;
        } else {
            // The results are copied into finals for the dialog listener. On 继续编辑 the page scrolls
            // to the first failing section, checked in the order car models, certificates, price.
            // The method has already returned false by the time the user taps.
            final boolean tempcar = car;
            final boolean tempcard = card;
            final boolean tempprice = price;
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setMessage("您还有内容尚未录入，是否返回继续编辑?");
            builder.setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!tempcar) {
                        scrollView.smoothScrollTo(0, lin_title1.getTop());
                    } else if (!tempcard) {
                        scrollView.smoothScrollTo(0, lin_title2.getTop());
                    } else if (!tempprice) {
                        scrollView.smoothScrollTo(0, lin_title4.getTop());
                    }
                }
            });
            builder.show();
            return false;
        }
    }
}
