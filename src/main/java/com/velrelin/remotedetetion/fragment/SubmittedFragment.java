/*
 * Shows the user's submitted orders as a paged list with pull-to-refresh and load-more on scroll.
 * Pages of PAGE_COUNT orders are fetched by page number through RequestData; the callback parses
 * the JSON and posts it to mHandler, which appends it to mResultList and updates the adapter,
 * footer and empty view. The loading flag, set in prepareNetWork and cleared in netWorkComplete,
 * keeps a refresh from starting while a request runs, and currentPage advances only when a page
 * brings orders. A pull restarts at page 1, stopping at the bottom asks for the next page, and
 * tapping an order opens its detail.
 */
package com.velrelin.remotedetetion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.OrderSearchActivity;
import com.velrelin.remotedetetion.activity.SubmittedOrderDetailActivity;
import com.velrelin.remotedetetion.adapter.SubmittedOrderAdapter;
import com.velrelin.remotedetetion.base.BaseFragment;
import com.velrelin.remotedetetion.bean.SubmittedOrderBean;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SubmittedFragment extends BaseFragment implements
        View.OnClickListener {

    private RelativeLayout mRelaSearch;

    private RelativeLayout mRelaNoSub;// 没有订单的
    private SwipeRefreshLayout mSwipeRef;
    private ListView mListView;

    private TextView mTvFoot;
    private ProgressBar mBarFoot;

    /**
     * list 页面脚，上拉加载更多
     */
    private View mFootView;
    private View mFootLine;
    /**
     * Orders from every loaded page in display order; the adapter is built over this same list, so
     * it sees adds and clears after notifyDataSetChanged.
     */
    private ArrayList<SubmittedOrderBean> mResultList;

    private Handler mHandler;

    private SubmittedOrderAdapter adapter;

    private LinearLayout searchLinear;

    /**
     * Next page to request, starting at 1; raised only after a non-empty page, so a failed or
     * empty load asks for the same page again.
     */
    private int currentPage = 1;

    /**
     * Page size sent with each request; a page with fewer orders than this marks the end of the
     * data.
     */
    private static final int PAGE_COUNT = 10;

    /**
     * Bundle key under which a parsed page travels from the network callback to mHandler.
     */
    private static final String RESULT_KEY = "result_net";

    private static final int WHAT_LOAD_FINISHED = 1;

    private static final int WHAT_NET_FAILED = 2;

    /**
     * Set by onScroll when the last item, footer included, is visible, and read when scrolling
     * stops.
     */
    private boolean isBottom = false;

    /**
     * True from prepareNetWork until netWorkComplete; reset and load-more both check it.
     */
    private boolean loading = false;

    private boolean moreData = true;

    @Override
    protected View loadXml(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_submitted_layout, null);
    }

    /**
     * The footer is added as non-selectable, so taps on it never reach the item click listener and
     * list positions still index mResultList. It starts as a no-more-data line with the spinner
     * hidden.
     */
    private void initFooter() {
        mFootView = View.inflate(getActivity(), R.layout.load_more_footer, null);
        mFootView.setClickable(false);
        mBarFoot = (ProgressBar) mFootView.findViewById(R.id.load_more_progressBar);
        mTvFoot = (TextView) mFootView.findViewById(R.id.more_textView);
        mFootView.setVisibility(View.VISIBLE);
        mListView.addFooterView(mFootView, null, false);
        mListView.setFooterDividersEnabled(false);
        mFootLine = mFootView.findViewById(R.id.foot_line);
        mFootLine.setVisibility(View.VISIBLE);
        mBarFoot.setVisibility(View.GONE);
        mTvFoot.setText("没有更多数据");
    }

    /**
     * Uses mListView and mSwipeRef, so findViews must have run first. The handler is made before
     * reset() because the request callback posts to it, and the footer too, since load results
     * change it.
     */
    @Override
    protected void initData() {
        initHandler();
        initFooter();
        reset();
    }

    private void initHandler() {
        // The network callbacks only send messages here; the list, adapter and views are changed
        // only inside handleMessage.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_LOAD_FINISHED:
                        initListView(msg);
                        break;
                    // On failure the footer is hidden and loading cleared; currentPage stays, so
                    // the next load retries the same page.
                    case WHAT_NET_FAILED:
                        mFootView.setVisibility(View.INVISIBLE);
                        netWorkComplete();
                        break;
                    default:
                        break;
                }
            }

        };

    }

    private void reset() {
        // While a request is running nothing changes, so pages are not mixed.
        if (loading) {
            ToastUtils.shortToastTest("请勿频繁刷新");
            return;
        }
        // A refresh always restarts at page 1, and initListView clears the old orders when that
        // page arrives.
        currentPage = 1;
        // Posted to the view's queue, so the spinner is switched on after the current work instead
        // of inside this call.
        mSwipeRef.post(new Runnable() {

            @Override
            public void run() {
                mSwipeRef.setRefreshing(true);
            }
        });
        getNetOrdersData();
    }

    /**
     * Ends a request whether it succeeded or failed: clears loading, lets rows be tapped again and
     * stops the pull spinner.
     */
    private void netWorkComplete() {
        loading = false;
        if (adapter != null)
            adapter.setmClickable(true);
        if (mSwipeRef.isRefreshing())
            mSwipeRef.setRefreshing(false);
    }

    /**
     * When a request is already running this only shows a toast; otherwise it blocks row taps and
     * sets loading.
     */
    private void prepareNetWork() {
        if (loading)
            ToastUtils.shortToastTest("请勿频繁刷新");

        else {
            if (adapter != null)
                adapter.setmClickable(false);
            loading = true;
        }

    }

    /**
     * Swaps the list for the empty view; reached only when page 1 comes back empty.
     */
    private void noResult() {
        // 没有数据
        if (mResultList != null) {
            mResultList.clear();
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        mRelaNoSub.setVisibility(View.VISIBLE);
        mSwipeRef.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("unchecked")
    private void initListView(Message msg) {
        Bundle bundle = msg.getData();

        if (bundle != null) {
            ArrayList<SubmittedOrderBean> pageOrders = bundle
                    .getParcelableArrayList(RESULT_KEY);

            // Created on the first result and then reused, so the adapter built over it keeps
            // seeing the same list.
            if (mResultList == null)
                mResultList = new ArrayList<SubmittedOrderBean>();
            // Page 1 replaces the whole list, so a refresh drops the old orders before the new
            // ones are added.
            if (currentPage == 1) {
                if (mResultList != null)
                    mResultList.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            if (pageOrders != null && pageOrders.size() > 0) {
                mRelaNoSub.setVisibility(View.GONE);
                mSwipeRef.setVisibility(View.VISIBLE);
                mResultList.addAll(pageOrders);
                // Example: with 25 orders and pages of 10, the pages bring 10, 10 and 5; the third
                // is short, marks the end and leaves currentPage at 4.
                if (pageOrders.size() < PAGE_COUNT) {
                    noMoreDataOnServer();
                }
                currentPage++;

                // The adapter is made once, over mResultList, on the first non-empty page.
                if (adapter == null) {
                    adapter = new SubmittedOrderAdapter(getActivity(),
                            mResultList);
                    mListView.setAdapter(adapter);
                }

                adapter.notifyDataSetChanged();

            } else {
                // Empty page: if nothing is loaded and this is page 1 the empty view shows; if
                // orders are already loaded the footer marks the end.
                if (mResultList != null && mResultList.size() == 0) {
                    if (currentPage == 1)
                        noResult();

                } else {
                    noMoreDataOnServer();
                }


            }
        }
        // Runs for every handled result, even one without a bundle, so loading is always cleared.
        netWorkComplete();

    }

    /**
     * 都加载完成，显示没有更多数据了
     */
    private void noMoreDataOnServer() {
        // The footer goes back to loading text only when the scroll listener starts a new load.
        moreData = false;
        mFootView.setVisibility(View.VISIBLE);
        mBarFoot.setVisibility(View.GONE);
        mTvFoot.setText("没有更多数据");
    }

    private void getNetOrdersData() {
        // Marks the request as running before it is sent with the current page and PAGE_COUNT.
        prepareNetWork();
        RequestData.getSubmittedOrders(currentPage, PAGE_COUNT, null, new OkHttpUtils.AsyncCallback() {

            @Override
            public void onSuccess(int code, String msg, String data) {

                // Parsed on the callback's thread; only the resulting list is handed to mHandler
                // inside a Bundle.
                List<SubmittedOrderBean> pageOrders = JSON.parseArray(data,
                        SubmittedOrderBean.class);

                Message message = mHandler.obtainMessage(WHAT_LOAD_FINISHED);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(RESULT_KEY,
                        (ArrayList<SubmittedOrderBean>) pageOrders);
                message.setData(bundle);
                mHandler.sendMessage(message);
                LogUtil.logger("submitted", "onSuccess+结果" + data + ", 数量" + (pageOrders == null ? 0 : pageOrders.size()));
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                LogUtil.logger("submitted", "onMixFailure ：失败" + errorInfo.getMsg());
                // No data goes with a failure; the handler only resets the footer and loading
                // state.
                mHandler.sendEmptyMessage(WHAT_NET_FAILED);
            }

        });
    }

    @Override
    protected void findViews(View v) {
        mRelaSearch = (RelativeLayout) v.findViewById(R.id.search_rela);
        mRelaNoSub = (RelativeLayout) v.findViewById(R.id.rela_no_submitted);
        mSwipeRef = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_submitted);
        mSwipeRef.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mListView = (ListView) v.findViewById(R.id.lv_submitted);
        searchLinear = (LinearLayout) v.findViewById(R.id.search_linear_sub);
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(mActivity, SubmittedOrderDetailActivity.class);
                // position matches mResultList because the list has no header and the footer
                // cannot be clicked.
                intent.putExtra("submittedOrderBean", mResultList.get(position));
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads the next page only when scrolling has stopped at the bottom and no request
                // runs, switching the footer to a spinner with loading text.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isBottom) {
                        if (!loading) {
                            mFootView.setVisibility(View.VISIBLE);
                            if (!mBarFoot.isShown())
                                mBarFoot.setVisibility(View.VISIBLE);
                            mTvFoot.setText("加载中...");
                            getNetOrdersData();
                        }
                    }
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first visible item 5, 6 visible, 11 in total (10 orders plus the
                // footer) gives 11, so the bottom is reached.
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
                // A pull goes through reset, so a pull during a running request is refused with a
                // toast.
                reset();
            }
        });
        searchLinear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_linear_sub:
                Intent intent = new Intent(getActivity(), OrderSearchActivity.class);
                startActivity(intent);
                ToastUtils.shortToastTest("search");
                break;
            default:
                break;
        }
    }

}
