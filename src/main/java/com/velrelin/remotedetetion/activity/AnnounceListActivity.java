/*
 * Shows a paged list of announcements for the category passed in as "title", loaded 20 at a time
 * with pull-to-refresh and load-more. getData requests one page from the offset held in start and
 * hands the reply to handler, whose onsuccess parses it, replaces or appends to announcementList,
 * records the offset in current_page and tells LoadMoreListView whether more may follow. onRefresh
 * resets start to 0, and loadMore moves it PAGE_MAX past current_page. Tapping an item opens its
 * url in a web view and marks it read, and onRestart restyles that row's title when the user comes
 * back.
 */
package com.velrelin.remotedetetion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.adapter.AnnouncementAdapter;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.Announcement;
import com.velrelin.remotedetetion.customview.LoadMoreListView;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.parse.ParseJson;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.ReadSFUtil;
import com.velrelin.remotedetetion.webview.NormalWebViewActivity;
import com.velrelin.remotedetetion.wiget.OperationActivity;

import java.util.ArrayList;
import java.util.List;

public class AnnounceListActivity extends OperationActivity implements LoadMoreListView.OnLoadMore , SwipeRefreshLayout.OnRefreshListener {


    private TextView tv_nothing;
    private String title;
    private LoadMoreListView listView;
    private TextView tv_item_title;
    private String item_title;
    private AnnouncementAdapter adapter;
    /**
     * Offset for the next request, set by onRefresh or loadMore just before getData reads it; it
     * is still 0 for the first load posted from initView.
     */
    private int start = 0;
    /**
     * Offset of the last page that returned items; an empty or failed load leaves it unchanged, so
     * a later loadMore asks for the same next offset again.
     */
    private int current_page;
    private final int PAGE_START = 0;
    /**
     * Page size sent to the server and also the threshold in onsuccess: a page of exactly 20 items
     * means another page may follow.
     */
    private final int PAGE_MAX = 20;
    private static final int WHAT_GETLIST_SUCCESS = 1;
    private static final int WHAT_GETLIST_ERRO = 2;
    private ImageView iv_nothing;
    private LinearLayout linear_noting;
    private SwipeRefreshLayout swip;
    /**
     * Backing list handed to the adapter; it is cleared only when a first page with items arrives,
     * so an empty refresh keeps the old rows underneath the empty-state view.
     */
    private List<Announcement> announcementList = new ArrayList<Announcement>();

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_announce_list);
    }


    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {
        // The category title comes back from saved state after recreation, because it feeds the
        // request, the empty-state text and the read-marker key.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        } else {
            title = getIntent().getStringExtra("title");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title",title);
    }

    @Override
    public void initView() {
        setTitle(title);
        linear_noting = (LinearLayout) findViewById(R.id.no_content_linear_announce);
        iv_nothing = (ImageView) findViewById(R.id.iv_on_content);
        tv_nothing = (TextView) findViewById(R.id.tv_nothing);
        tv_nothing.setText("暂无"+title);
        linear_noting.setVisibility(View.GONE);
        listView = (LoadMoreListView) findViewById(R.id.listview);
        listView.setLoadMoreListen(this);
        listView.setCanLoadMore(true);

        swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
        swip.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swip.setOnRefreshListener(this);

        // Runs once the view is attached, then turns the spinner on and starts the first load at
        // offset 0.
        swip.post(new Runnable() {
            @Override
            public void run() {
                swip.setRefreshing(true);
                getData();
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Created on the main thread, so handleMessage runs there; the network callbacks only post
     * messages, and all view updates happen here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_GETLIST_SUCCESS:
                    onsuccess(msg);
                    break;
                case WHAT_GETLIST_ERRO:
                    // On failure the list is left as it is; onLoadBack gets false and 2, and the
                    // spinner stops.
                    listView.onLoadBack(false, 2);
                    swip.setRefreshing(false);
                    break;
            }
        }
    };

    private void onsuccess(Message msg) {
        swip.setRefreshing(false);
        String data = (String) msg.obj;
        final boolean isFirstPage;
        // arg1 carries the offset the request was made with; 0 marks the first page, which decides
        // whether to clear the list and whether to show the empty view.
        int loadStart = msg.arg1;
        List<Announcement> list = ParseJson.getInstance().parseAnnouncement(data);
        if (loadStart == 0) {
            isFirstPage = true;
        } else {
            isFirstPage = false;
        }

        // A null or empty result shows the empty view only for the first page; an empty later page
        // just tells the list view with code 1.
        if (list == null || list.size() == 0) {
            listView.onLoadBack(isFirstPage, 1);
            if (isFirstPage) {
                linear_noting.setVisibility(View.VISIBLE);
            } else {
                linear_noting.setVisibility(View.GONE);
            }
        } else {
            linear_noting.setVisibility(View.GONE);
            if (isFirstPage) {
                announcementList.clear();
            }
            announcementList.addAll(list);
            // Example: offset 0 returns 20 items, so current_page is 0 and onLoadBack gets (true,
            // 0); loadMore then asks for offset 20, and if 7 come back the list holds 27,
            // current_page is 20 and onLoadBack gets (false, 1).
            current_page = loadStart;
            if (list.size() < PAGE_MAX) {
                listView.onLoadBack(isFirstPage, 1);
            } else if (list.size() == PAGE_MAX) {
                listView.onLoadBack(isFirstPage, 0);
            }

            // The adapter is created on the first non-empty result; later results set the same
            // list again and notify it.
            if (adapter == null) {
                adapter = new AnnouncementAdapter(title, this);
                adapter.setList(announcementList);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(announcementList);
                adapter.notifyDataSetChanged();
            }
        }
    }


    public void getData() {

        // This final copy fixes the offset at request time, so the reply is tagged with it in arg1
        // even if start changes before the reply arrives.
        final int loadStart = start;

        RequestData.getAnnouncementList(title, loadStart, PAGE_MAX, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                Message message = handler.obtainMessage();
                message.what = WHAT_GETLIST_SUCCESS;
                message.obj = data;
                message.arg1 = loadStart;
                handler.sendMessage(message);
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                handler.sendEmptyMessage(WHAT_GETLIST_ERRO);
            }
        });

    }

    @Override
    protected void setListener() {
        /**
         * listView的item监听器
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes announcementList directly to find the tapped announcement.
                    Announcement ann = announcementList.get(position);

                    Intent intent = new Intent();
                    intent.setClass(AnnounceListActivity.this, NormalWebViewActivity.class);
                    intent.putExtra("title", ann.getTitle());
                    intent.putExtra("url", ann.getUrl());
                    startActivity(intent);

                    // The read key joins the current username, the category title and the
                    // announcement id, so the same id under another category or account stays
                    // unread. The tapped row's view and title are kept for onRestart.
                    if (!ann.isRead()) {
                        ReadSFUtil.INSTANCE.saveReadMsg(CurrentUserSPFUtil.INSTANCE.getCurrentUsername() + title + ann.getId());
                        ann.setRead(true);
                        tv_item_title = (TextView) view.findViewById(R.id.announcement_title);
                        item_title = ann.getTitle();
                    }
                } catch (Exception e) {

                }

            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when returning from the web view: it resets the remembered row's text and grays it,
        // then clears the field so this happens once per tap.
        if (tv_item_title != null) {
            tv_item_title.setText(item_title);
            tv_item_title.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.gray_text_light));
            tv_item_title = null;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always reloads from offset 0, so onsuccess treats the reply as a first page
        // and replaces the old items.
        start = PAGE_START;
        swip.setRefreshing(true);
        getData();
    }

    @Override
    public void loadMore() {
        // The next offset is counted from the last page that returned items, not from start, so a
        // failed request does not skip a page.
        start = current_page + PAGE_MAX;
        getData();
    }
}
