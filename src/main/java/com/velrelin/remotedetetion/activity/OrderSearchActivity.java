/*
 * Runs a keyword search over the user's submitted orders, paged from the server, with a list of
 * past keywords kept in shared preferences as one comma-joined string. A search starts when the
 * keyboard's search action fires or a history row is tapped. It then runs newSearch, reset and
 * getNetOrdersData, and the network callback parses the JSON into beans and posts them to
 * mHandler. On the thread that built the handler, initListView appends each page and advances
 * currentPage, while scrolling to the bottom asks for the next page. The loading flag, set in
 * prepareNetWork and cleared in netWorkComplete, gates new searches and scroll paging. A drop in
 * the root layout's height larger than a third of the screen is taken as the keyboard opening and
 * switches back to the history list.
 */
package com.velrelin.remotedetetion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.adapter.SubmittedOrderAdapter;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.SubmittedOrderBean;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.StringUtil;
import com.velrelin.remotedetetion.util.ToastUtils;
import com.velrelin.remotedetetion.wiget.OperationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 传进关键词查找
 */
public class OrderSearchActivity extends OperationActivity implements View.OnClickListener {

    /**
     * Used both as the page size sent to the server and as the threshold in initListView: a page
     * with fewer rows than this marks the end of the data.
     */
    private static final int PAGE_COUNT = 10;
    private ListView mListView;
    /**
     * One-based number of the next page to request; reset sets it to 1 and initListView adds one
     * after each non-empty page.
     */
    private int currentPage = 1;
    private SubmittedOrderAdapter adapter;
    private static final int WHAT_LOAD_FINISHED = 0x01;
    private static final int WHAT_NET_FAILED = 0x02;
    private Handler mHandler;
    /**
     * This same list instance is passed to the adapter when the adapter is created, so clearing or
     * appending here plus notifyDataSetChanged updates the rows.
     */
    private ArrayList<SubmittedOrderBean> mResultList;
    private static final String RESULT_KEY = "result_net";
    /**
     * Written by onScroll on every scroll event and read only when scrolling goes idle.
     */
    private boolean isBottom = false;
    private boolean loading = false;
    private RelativeLayout mRelaNoSub;
    private boolean moreData = true;
    private RelativeLayout mRelaSearch;
    private ArrayAdapter<String> mHistoryAdapter;
    private ListView mHistoryListView;
    private EditText mEditSearch;
    private Button mBtnCancelSearch;
    /**
     * Last keyword sent to the server; paging and pull-to-refresh reuse it.
     */
    private String selection;
    /**
     * Backing list of mHistoryAdapter; initHistory and the clear button mutate it in place, so the
     * adapter must never get a different list.
     */
    private ArrayList<String> historys;
    private View mHisFooter;
    private Button mBtnClearHis;
    private ProgressBar mBarFoot;
    private TextView mTvFoot;
    private View mFootView;
    private View mFootLine;
    private SwipeRefreshLayout mSwipeRef;
    private int keyHeight = 0;
    private int screenHeight = BaseApplication.screenHeight;
    private View rootView;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_search_layout);
        setTitle("已提交");
        findViews();
        // 软键盘
        keyHeight = screenHeight / 3;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Order matters: the footers need the list views found in initContentView, and initHistory
        // shows mHisFooter, so initSearchHisFooer must run first.
        initHandler();
        initFooter();
        initSearchHisFooer();
        initHistory();
        changeViews(0);
    }

    private void initSearchHisFooer() {
        mHisFooter = View.inflate(this, R.layout.footer_clear_search_his_layout, null);
        mBtnClearHis = (Button) mHisFooter.findViewById(R.id.btn_clear_search_foot);
        mHistoryListView.addFooterView(mHisFooter);
        mHistoryListView.setFooterDividersEnabled(false);
        mBtnClearHis.setOnClickListener(this);
    }

    /**
     * 初始化搜索历史
     */
    private void initHistory() {
        // Rebuilds historys from the saved comma-joined string, e.g. "b,a,c" gives three rows in
        // that order; when nothing is saved the current list and adapter are left as they are.
        String savedHistory = CurrentUserSPFUtil.INSTANCE.getSearchHistory();
        if (savedHistory != null && !savedHistory.equals("")) {
            // 说明有数据,分割字符串
            String[] entries = savedHistory.split(",");
            if (historys == null) {
                historys = new ArrayList<>();
            } else {
                historys.clear();// 清空数据
            }
            for (int i = 0; i < entries.length; i++) {
                historys.add(entries[i]);
            }
            if (historys.size() > 0) {
                mHisFooter.setVisibility(View.VISIBLE);
            }
            // The adapter is created once on the first non-empty history; later calls only refill
            // historys and notify.
            if (mHistoryAdapter == null) {
                mHistoryAdapter = new ArrayAdapter<String>(this, R.layout.item_search_his_layout, R.id.tv_search_his, historys);
                mHistoryListView.setAdapter(mHistoryAdapter);
            }
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 0 shows the history list, 1 shows the result list inside the refresh layout, 2 shows the
     * no-result panel; any other value changes nothing.
     */
    private void changeViews(int which) {
        switch (which) {
            case 0:
                mHistoryListView.setVisibility(View.VISIBLE);
                mSwipeRef.setVisibility(View.INVISIBLE);
                mRelaNoSub.setVisibility(View.GONE);
                break;
            case 1:
                mHistoryListView.setVisibility(View.GONE);
                mSwipeRef.setVisibility(View.VISIBLE);
                mRelaNoSub.setVisibility(View.GONE);
                break;
            case 2:
                mHistoryListView.setVisibility(View.GONE);
                mSwipeRef.setVisibility(View.INVISIBLE);
                mRelaNoSub.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread running initData, so the
        // network callbacks reach views only through these messages.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_LOAD_FINISHED:// 网络请求并设置了数据
                        initListView(msg);
                        break;
                    case WHAT_NET_FAILED:// 网络请求失败
                        // A failed request hides the paging footer and clears the loading state,
                        // leaving the rows already shown in place.
                        mFootView.setVisibility(View.INVISIBLE);
                        netWorkComplete();
                        break;
                }
            }
        };
    }

    // 新的搜索
    private void newSearch(String keyword) {
        // Starts a new search on the given keyword. A pull-to-refresh reruns the current keyword
        // from page 1. While a request is running nothing changes, so pages are not mixed.
        if (loading) {
            ToastUtils.shortToastTest("请勿频繁刷新");
            return;
        }
        mSwipeRef.setVisibility(View.INVISIBLE);
        selection = keyword;
        changeViews(1);

        // reset clears paging and sends the request; selection must be set before it, because the
        // request reads that field.
        reset();
    }

    /**
     * 重置数据，从第一页重新请求
     */
    private void reset() {
        // currentPage returns to 1, so initListView will clear the old rows when the first page
        // arrives.
        mFootView.setVisibility(View.INVISIBLE);
        currentPage = 1;
        // 搜索新关键字时把刷新状态设置为true
        mSwipeRef.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRef.setRefreshing(true);
            }
        });
        getNetOrdersData();
    }

    /**
     * Undoes prepareNetWork: clears loading, lets rows be clicked again and stops the
     * pull-to-refresh spinner; it runs after every success, empty page or failure.
     */
    private void netWorkComplete() {
        loading = false;
        // 允许点击item
        if (adapter != null) {
            adapter.setmClickable(true);
        }
        if (mSwipeRef.isRefreshing()) {
            mSwipeRef.setRefreshing(false);

        }

    }

    /**
     * Marks a request as running and blocks item clicks, so a tap cannot open a row while the list
     * is being replaced.
     */
    private void prepareNetWork() {
        if (loading) {
            ToastUtils.shortToastTest("请勿频繁刷新");
            return;
        } else {


            // 禁止item点击
            if (adapter != null) {
                adapter.setmClickable(false);
            }
            loading = true;
            mListView.setEnabled(true);
            return;
        }
    }

    /**
     * Empties the rows and shows the no-result panel in place of the refresh layout.
     */
    private void noResult() {
        LogUtil.logger("submitted", "没有数据noResult");
        if (mResultList != null) {
            mResultList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        mRelaNoSub.setVisibility(View.VISIBLE);
        // 没有结果,隐藏下拉
        mSwipeRef.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: page 1 returns 10 rows, so the list holds 10 and currentPage becomes 2. Page 2
     * returns 3 rows, fewer than PAGE_COUNT, so the footer shows the end text and currentPage
     * becomes 3. A later empty page with rows already shown only shows the end text again.
     */
    private void initListView(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            ArrayList<SubmittedOrderBean> pageList = bundle.getParcelableArrayList(RESULT_KEY);
            if (mResultList == null) {
                mResultList = new ArrayList<SubmittedOrderBean>();
            }
            // 如果是第一页，先清空旧数据
            if (currentPage == 1) {
                if (mResultList != null) {
                    mResultList.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            //如果服务器返回的数据为空，处理
            if (pageList == null || pageList.size() <= 0) {
                if (mResultList.size() == 0) {
                    if (currentPage == 1) {
                        noResult();
                    }
                } else {
                    // 没有更多数据
                    noMoreDataOnServer();
                }
                netWorkComplete();
                return;
            }

            // 有数据时
            mRelaNoSub.setVisibility(View.GONE);
            // 有结果，显示下拉
            mSwipeRef.setVisibility(View.VISIBLE);

            mResultList.addAll(pageList);
            // 如果少于10条，说明没有更多数据了
            if (pageList.size() < PAGE_COUNT) {
                // 改为显示正文，不让点击
                noMoreDataOnServer();
            }
            // 可以加载更多了，不然请求来的数据小于10,加载更多直接消失了
            currentPage++;
            if (adapter == null) {
                adapter = new SubmittedOrderAdapter(this, mResultList);
                mListView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
        // 请求完成
        netWorkComplete();

    }

    // 如果请求来的列表数少于PAGE_COUNT条, 则认为服务器端已经没有更多数据
    private void noMoreDataOnServer() {
        // Reuses the paging footer as an end marker: spinner hidden, text only.
        moreData = false;
        // 显示正文，禁止点击
        mFootView.setVisibility(View.VISIBLE);
        mBarFoot.setVisibility(View.GONE);
        mTvFoot.setText("没有更多数据");
    }

    /**
     * Always requests the page in currentPage for the keyword in selection; the callback only
     * posts a message and touches no views itself.
     */
    private void getNetOrdersData() {
        prepareNetWork();
        // 获得已提交列表
        RequestData.getSubmittedOrders(currentPage,PAGE_COUNT,selection, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // 成功处理
                List<SubmittedOrderBean> pageList = JSON.parseArray(data, SubmittedOrderBean.class);
                // 发送消息
                Message message = mHandler.obtainMessage(WHAT_LOAD_FINISHED);
                Bundle bundle = new Bundle();
                // The raw cast relies on parseArray's result being an ArrayList, and on the beans
                // being Parcelable for the Bundle.
                bundle.putParcelableArrayList(RESULT_KEY,  (ArrayList)pageList);
                message.setData(bundle);
                mHandler.sendMessage(message);
                LogUtil.logger("submitted", "onSuccess+结果" + data + ", 数量" + (pageList == null ? 0 : pageList.size()));
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                // 失败处理
                LogUtil.logger("submitted", "onMixFailure ：失败" + errorInfo.getMsg());
                mHandler.sendEmptyMessage(WHAT_NET_FAILED);
            }
        });
    }


    @Override
    protected void setListener() {
        mBtnCancelSearch.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳到已提交订单详情
                Intent intent = new Intent();
                intent.setClass(OrderSearchActivity.this, SubmittedOrderDetailActivity.class);
                // position indexes mResultList directly; the footer was added as not selectable,
                // so it does not produce clicks here.
                intent.putExtra("submittedOrderBean", mResultList.get(position));
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滚动时才请求更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isBottom && !loading ) {
                        // 到达底部且不在加载中时
                        mFootView.setVisibility(View.VISIBLE);
                        if (!mBarFoot.isShown()) {
                            mBarFoot.setVisibility(View.VISIBLE);
                        }
                        mTvFoot.setText("加载中...");
                        getNetOrdersData();
                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 是否滑到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }
            }
        });

        mSwipeRef.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the last keyword from page 1.
                newSearch(selection);
            }
        });
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //搜索
                if (historys != null) {
                    // A tapped history keyword is searched, put into the box and saved, which
                    // moves it to the front; initHistory then redraws the rows in the new order.
                    newSearch(historys.get(position));
                    mEditSearch.setText(historys.get(position));
                    saveHistoryToSpf(historys.get(position));
                    initHistory();//刷新显示
                    hideSonftInput();
                }
            }
        });
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()){
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    //搜索关键字
                    mEditSearch.clearFocus();//失去焦点
                    String text = mEditSearch.getText().toString();
                    // An empty box closes the keyboard and consumes the action without searching
                    // or saving.
                    if (text == null || text.equals("")) {
                        return true;
                    }
                    newSearch(text);

                    //保存历史到sp
                    saveHistoryToSpf(text);
                    return true;
                }
                return false;
            }
        });
        // 搜索根布局
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // old比bottom大
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {

                    ToastUtils.shortToastTest("监听到软键盘弹起...");

                    mEditSearch.setSelectAllOnFocus(true);
                    mEditSearch.clearComposingText();
                    initHistory();
                    changeViews(0);
                } else if (  oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {

                    ToastUtils.shortToastTest("监听到软件盘关闭...");

                }
            }
        });
    }

    /**
     * 隐藏输入法
     */
    private void hideSonftInput() {
        // The keyboard is requested for the search box and then hidden using that box's window
        // token.
        InputMethodManager immHide = (InputMethodManager) mEditSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        immHide.showSoftInput(mEditSearch, InputMethodManager.SHOW_FORCED);
        immHide.hideSoftInputFromWindow(mEditSearch.getWindowToken(),0); //强制隐藏键盘
    }

    /**
     * 保存历史到sp
     * @param his
     */
    private void saveHistoryToSpf(String his) {
        // Moves the keyword to the front and removes any earlier copy: with "a,b,c" saved, saving
        // "b" gives "a,c" and stores "b,a,c". Blank input, as judged by StringUtil.isLegal,
        // changes nothing.
        if (StringUtil.isLegal(his)) {
            String old = CurrentUserSPFUtil.INSTANCE.getSearchHistory();
            String newStr = null;
            if (StringUtil.isLegal(old)) {
                // 如果有老数据,1.去重, 2.更新
                StringBuffer buf = new StringBuffer();
                String entries[] = old.split(",");
                for (int i = 0; i < entries.length; i++) {
                    // Matching entries are dropped, and the comma is left off only after the last
                    // entry in the array.
                    if (entries[i].equals(his)) {
                        // ignore不处理
                    } else if (i == (entries.length-1)){
                        buf.append(entries[i] );
                    } else {
                        buf.append(entries[i] + ",");
                    }
                }
                old = buf.toString();
                newStr = his + "," + old;
            } else {
                newStr = his;
            }
            CurrentUserSPFUtil.INSTANCE.saveSearchHistory(newStr);
        }
    }

    /**
     * 初始化加载更多的footer，默认显示没有更多数据，并把foot的分割线显示出来
     */
    private void initFooter() {
        // The footer starts visible with the end text; reset hides it and the scroll listener
        // shows it with the spinner while a page loads.
        mFootView = View.inflate(this, R.layout.load_more_footer, null);
        mFootView.setClickable(false);
        mBarFoot = (ProgressBar) mFootView.findViewById(R.id.load_more_progressBar);
        mTvFoot = (TextView) mFootView.findViewById(R.id.more_textView);
        mFootView.setVisibility(View.VISIBLE);
        // Added as not selectable, so taps on the footer are not item clicks and do not reach the
        // item listener.
        mListView.addFooterView(mFootView, null, false);
        mListView.setFooterDividersEnabled(false);// 设置去掉分割线
        mFootLine = mFootView.findViewById(R.id.foot_line);
        mFootLine.setVisibility(View.VISIBLE);// !!!因为去掉了分割线,所以加载更多下面显示没有线,所以在底层放了个View
        mBarFoot.setVisibility(View.GONE);
        mTvFoot.setText("没有更多数据");
    }


    protected void findViews(){
        mRelaSearch = (RelativeLayout) findViewById(R.id.search_rela);
        mRelaNoSub = (RelativeLayout) findViewById(R.id.rela_no_submitted);
        mSwipeRef = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_submitted);
        mSwipeRef.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mListView = (ListView) findViewById(R.id.lv_submitted);
        mHistoryListView = (ListView) findViewById(R.id.lv_search_history);
        mHistoryListView.setDividerHeight(0);// 去掉分割线
        mEditSearch = (EditText) findViewById(R.id.et_search_sub);
        mBtnCancelSearch = (Button) findViewById(R.id.btn_cancel_search);
        rootView = findViewById(R.id.search_root_act);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_search:
                finish();
            break;

            case R.id.btn_clear_search_foot:
                //清空搜索历史
                CurrentUserSPFUtil.INSTANCE.saveSearchHistory(null);// 存NULL
                historys.clear();
                mHisFooter.setVisibility(View.INVISIBLE);
                mHistoryAdapter.notifyDataSetChanged();
            break;
        }
    }


}
