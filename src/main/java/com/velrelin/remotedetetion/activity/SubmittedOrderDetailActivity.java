/*
 * Shows one submitted order's detail: it asks the server for the order, groups the returned
 * pictures into titled sections and fills read-only price, remark and status views. The order bean
 * comes from the launching intent or from saved state, and initView needs it, so it must be
 * restored first. initData shows the loading state and starts an async request. Its callback
 * builds modelList and posts a message to handler, which switches to the success or error state on
 * the thread that created it. Tapping the loading text after a failure retries, and the radio
 * buttons scroll to sections of the picture list.
 */
package com.velrelin.remotedetetion.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.adapter.ReturnHistoryPicsListAdapter;
import com.velrelin.remotedetetion.bean.PicturesBean;
import com.velrelin.remotedetetion.bean.ReturnModel;
import com.velrelin.remotedetetion.bean.ReturnedDataBean;
import com.velrelin.remotedetetion.bean.SubmittedOrderBean;
import com.velrelin.remotedetetion.customview.ObservableScrollView;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.parse.ParseJson;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.ScreenTools;
import com.velrelin.remotedetetion.util.ToastUtils;
import com.velrelin.remotedetetion.wiget.OperationActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SubmittedOrderDetailActivity extends OperationActivity implements View.OnClickListener{
    private SubmittedOrderBean submittedOrderBean;
    private LinearLayout lin_title1;
    private RadioButton rb_error;
    private TextView tv_main_reason;
    private RelativeLayout rel_report;
    private RelativeLayout rel_content;
    private EditText report_et_price,et_price, et_remark;
    private TextView report_tv_price, tv_price, tv_loading;
    private ReturnedDataBean returnedDataBean;
    /**
     * Each successful response appends one ReturnModel per group title here; the list is later
     * handed to the picture adapter.
     */
    private List<ReturnModel> modelList=new ArrayList<>();
    private ListView lv_history_imgs;
    private ReturnHistoryPicsListAdapter hisListAdapter;
    private int imgItemWidth;
    private View view_bottom_space;
    private ObservableScrollView scrollView;
    private RadioButton rb_car_models,rb_certificates,rb_appended,rb_editor;
    /**
     * The LOADINGSTATUS_* codes are only passed to setLoadingStatus, while the WHAT_* codes are
     * message types read by handler.
     */
    private static final int LOADINGSTATUS_ING = 10;
    private static final int LOADINGSTATUS_SUCCESS = 11;
    private static final int LOADINGSTATUS_ERRO = 12;
    private static final int WHAT_PICTURES_DATA_READY = 0;
    private static final int WHAT_LOADING_ERROR = 1;
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_submitted_order_detail);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key getSavedInstanceData reads, so the order survives activity
        // recreation.
        outState.putParcelable("submittedOrderBean",submittedOrderBean);
    }

    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {
        if (savedInstanceState==null){
            // No saved state means a fresh launch, so the bean comes from the intent extra of the
            // same name.
            submittedOrderBean=getIntent().getParcelableExtra("submittedOrderBean");
        }else {
            submittedOrderBean=savedInstanceState.getParcelable("submittedOrderBean");
        }

    }

    @Override
    public void initView() {
        // Depends on submittedOrderBean having been restored already; a null bean throws here.
        setTitle(submittedOrderBean.getOrder_no());
        lin_title1 = (LinearLayout) findViewById(R.id.lin_title1);
        rel_report = (RelativeLayout) findViewById(R.id.rel_report);
        rel_content = (RelativeLayout) findViewById(R.id.rel_content);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0,0);
        lv_history_imgs = (ListView) findViewById(R.id.lv_history_imgs);
        rb_error = (RadioButton) findViewById(R.id.rb_error);
        rb_car_models=(RadioButton)findViewById(R.id.rb_car_models);
        rb_certificates=(RadioButton)findViewById(R.id.rb_certificates);
        rb_appended=(RadioButton)findViewById(R.id.rb_appended);
        rb_editor=(RadioButton)findViewById(R.id.rb_editor);
        rb_error.setButtonDrawable(R.drawable.icon_evaluate_result);

        tv_main_reason = (TextView) findViewById(R.id.tv_main_reason);
        et_price = (EditText) findViewById(R.id.et_price);
        et_remark = (EditText) findViewById(R.id.et_remark);
        report_et_price = (EditText) findViewById(R.id.report_et_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        report_tv_price = (TextView) findViewById(R.id.report_tv_price);
        view_bottom_space = (View) findViewById(R.id.view_bottom_space);
        // Must run after view_bottom_space is found, because it changes that view's layout params.
        calculateViewSize();
    }
    /**
     * The loading text is enabled only in the error state, so tapping it (which calls initData)
     * retries only after a failure.
     */
    private void setLoadingStatus(int loadingStatus){
        switch (loadingStatus){
            case LOADINGSTATUS_ING:
                tv_loading.setText("加载中..");
                tv_loading.setEnabled(false);
                tv_loading.setVisibility(View.VISIBLE);
                rel_content.setVisibility(View.GONE);
                break;
            case LOADINGSTATUS_SUCCESS:
                tv_loading.setVisibility(View.GONE);
                rel_content.setVisibility(View.VISIBLE);
                break;
            case LOADINGSTATUS_ERRO:
                tv_loading.setText("加载失败，点击重试");
                tv_loading.setEnabled(true);
                tv_loading.setVisibility(View.VISIBLE);
                rel_content.setVisibility(View.GONE);
                break;
        }
    }

    private void calculateViewSize() {
        int screenWidth = ScreenTools.instance().getScreenWidth();
        int space = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Two image columns with three margins, e.g. a 1080 px screen with 32 px margins gives
        // (1080 - 96) / 2 = 492 px per image.
        imgItemWidth = (screenWidth - 3 * space) / 2;

        ViewGroup.LayoutParams params = view_bottom_space.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Raw pixels, not dp, so the gap's physical size varies with screen density.
        params.height = 10;
        view_bottom_space.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        setLoadingStatus(LOADINGSTATUS_ING);
        LogUtil.logger("back", "back 返回数据开始请求");
        // If the detail or its pictures list is missing, this ends in the error state; any other response builds
        // one section per group title.
        RequestData.getBackOrderDetail(submittedOrderBean.getId(),new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LogUtil.logger("back", "back 返回数据"+data);
                returnedDataBean = ParseJson.getInstance().getOrderDetail(data);
                // Both an unparsable body and a detail without pictures reach the error path
                // below.
                List<PicturesBean> mPicBeanList = returnedDataBean == null ? null : returnedDataBean.getPictures();

                if (null == mPicBeanList) {
                    // Sent without obj, so the handler shows no toast, only the retry text.
                    handler.sendEmptyMessage(WHAT_LOADING_ERROR);
                    return;
                }
                //标题赋值
                List<String> listGoups = CurrentUserSPFUtil.INSTANCE.getGoupsOrder();
                // Appended after the stored group titles so pictures in that extra group still get
                // their own section.
                listGoups.add("补充");

                //根据标题赋值图片信息
                for (String title : listGoups) {
                    ReturnModel carModel = new ReturnModel();
                    carModel.setTitle(title);

                    List<PicturesBean> returnImages = new ArrayList<>();
                    for (PicturesBean bean : mPicBeanList) {
                        // Matching is exact string equality with the picture's group; a null title
                        // gets an empty section.
                        if (title == null || !title.equals(bean.getGroup())) {
                            continue;
                        }
                        // A bean with n values becomes n single-image beans; null, which means no
                        // values, adds nothing.
                        List<PicturesBean> picturesBeans = oneBeanToMany(bean);
                        if (picturesBeans != null) {
                            returnImages.addAll(picturesBeans);
                        }
                    }
                    // Sections with no matching pictures are still added, with an empty list.
                    carModel.setReturnImages(returnImages);
                    modelList.add(carModel);
                }
                //通知UI更新
                handler.sendEmptyMessage(WHAT_PICTURES_DATA_READY);
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                LogUtil.logger("back", "Error"+errorInfo.getError());
                Message msg = handler.obtainMessage();
                // The server message travels in obj so the handler can toast it before showing the
                // retry state.
                msg.obj = errorInfo.getMsg();
                msg.what = WHAT_LOADING_ERROR;
                handler.sendMessage(msg);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PICTURES_DATA_READY:
                    // Guards against a ready message arriving with no parsed detail.
                    if (null==returnedDataBean){
                        setLoadingStatus(LOADINGSTATUS_ERRO);
                        return;
                    }
                    setLoadingStatus(LOADINGSTATUS_SUCCESS);
                    //赋值到UI
                    setTextViewData();
                    // A new adapter is built on every successful load, using the column width from
                    // calculateViewSize.
                    hisListAdapter = new ReturnHistoryPicsListAdapter(modelList, SubmittedOrderDetailActivity.this, imgItemWidth);
                    lv_history_imgs.setAdapter(hisListAdapter);
                    break;

                case WHAT_LOADING_ERROR:
                    if (null!=msg.obj){
                        ToastUtils.showLongToast(String.valueOf(msg.obj));
                    }
                    setLoadingStatus(LOADINGSTATUS_ERRO);
                    break;
            }
        }
    };

    /**
     * 将单个PictureBean中的数据存入多个PictureBean中返回
     */
    public List<PicturesBean> oneBeanToMany(PicturesBean picturesBean) {
        // Returns null rather than an empty list when values is null or empty, so callers must
        // check. Values ["a.jpg","b.jpg"] with picture base URL U give two beans with image URLs
        // U/a.jpg and U/b.jpg, each copying display, group and key.
        List<String> values = picturesBean.getValue();
        List<PicturesBean> list = null;
        if (values != null && values.size() > 0) {
            list = new ArrayList<>();
            for (String part : values) {
                PicturesBean tempBean = new PicturesBean();
                tempBean.setDisplay(picturesBean.getDisplay());
                tempBean.setImageUrl(CurrentUserSPFUtil.INSTANCE.getPictureUrl() + "/" + part);
                tempBean.setGroup(picturesBean.getGroup());
                tempBean.setKey(picturesBean.getKey());
                list.add(tempBean);
            }
            LogUtil.logger("back", "尺寸："+list.size());
        }
        return list;

    }


    private void setTextViewData() {
        tv_main_reason.setText(returnedDataBean.getMain_reason());
        et_price.setEnabled(false);
        et_price.setText(returnedDataBean.getValuation());
        et_remark.setEnabled(false);
        // An absent or empty remark shows a fixed placeholder in place of a blank field.
        if (returnedDataBean.getRemark() == null || returnedDataBean.getRemark().length() == 0) {
            et_remark.setText("无");
        } else {
            et_remark.setText(returnedDataBean.getRemark());
        }

        transNumber(returnedDataBean.getValuation());
        tv_price.setText(transNumber(returnedDataBean.getValuation()));
        // Status "1" shows the report section with its report valuation; "2" shows the failure
        // reason under a heading; any other status hides the reason, report, error button and
        // title row.
        if ("1".equals(returnedDataBean.getStatus())) {
            tv_main_reason.setVisibility(View.GONE);
            rel_report.setVisibility(View.VISIBLE);
            rb_error.setVisibility(View.VISIBLE);
            lin_title1.setVisibility(View.VISIBLE);
            report_et_price.setText(returnedDataBean.getReport_valuation());
            report_tv_price.setText(transNumber(returnedDataBean.getReport_valuation()));
        } else if ("2".equals(returnedDataBean.getStatus())) {
            tv_main_reason.setVisibility(View.VISIBLE);
            tv_main_reason.setText("失败原因\n"+returnedDataBean.getMain_reason());
            rel_report.setVisibility(View.GONE);
            rb_error.setVisibility(View.VISIBLE);
            lin_title1.setVisibility(View.VISIBLE);
        }else {
            tv_main_reason.setVisibility(View.GONE);
            rel_report.setVisibility(View.GONE);
            rb_error.setVisibility(View.GONE);
            lin_title1.setVisibility(View.GONE);
        }
    }


    /**
     * 转万
     */
    private String transNumber(String strPrice) {
        // Divides by 10000 and appends the 万 unit, e.g. "125000" gives 12.5 and then "12.5万". The
        // division always terminates, so BigDecimal needs no rounding mode. A null or non-numeric
        // string throws and is caught, giving "", the same as empty input.
        try{
            if (strPrice.length()>0) {
                BigDecimal price = new BigDecimal(strPrice);
                String strValue = String.valueOf(price.divide(new BigDecimal("10000")));
                return strValue+"万";
            }else {
                return "";
            }
        }catch (Exception e){
            return "";
        }
    }

    @Override
    protected void setListener() {
        rb_error.setOnClickListener(this);
        rb_car_models.setOnClickListener(this);
        rb_certificates.setOnClickListener(this);
        rb_appended.setOnClickListener(this);
        rb_editor.setOnClickListener(this);
        tv_loading.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_loading:
                // Retries the whole request, including the loading state.
                initData();
                break;
            case R.id.rb_car_models:
                scrollView.smoothScrollTo(0, lv_history_imgs.getTop());
                break;
            case R.id.rb_certificates:
                try {
                    // Scrolls past the first row of the list. If no row has been laid out,
                    // getChildAt returns null, and the exception is swallowed, so the tap does
                    // nothing.
                    scrollView.smoothScrollTo(0, lv_history_imgs.getChildAt(0).getHeight() + lv_history_imgs.getTop());
                }catch (Exception e){}
                break;
            case R.id.rb_appended:
                try{
                // Scrolls past the first three rows. getChildAt only indexes rows that currently
                // exist, so with fewer than three the exception is swallowed and nothing scrolls.
                scrollView.smoothScrollTo(0, lv_history_imgs.getChildAt(0).getHeight() + lv_history_imgs.getChildAt(1).getHeight() + lv_history_imgs.getChildAt(2).getHeight()+ lv_history_imgs.getTop());
                }catch (Exception e){}
                break;
            case R.id.rb_editor:
                // Jumps to the bottom of the scroll view, where the editor section ends the page.
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case R.id.rb_error:
                // Jumps back to the top, where the evaluation result and reason are shown.
                scrollView.fullScroll(View.FOCUS_UP);
                break;
        }
    }
}
