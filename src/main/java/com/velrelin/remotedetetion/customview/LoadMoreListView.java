/*
 * A ListView that asks for the next page when the user stops scrolling at the bottom, with a
 * footer that shows progress, "more", "no more" or failure text. The scroll callbacks record the
 * last visible position and the item count. When scrolling goes idle at the end, with no load
 * running and loading allowed, the view marks a load in progress, shows the footer and calls the
 * OnLoadMore listener. The owner must report the outcome through onLoadBack, which sets the footer
 * text and whether more may load, and clears the in-progress flag. Tapping the footer retries when
 * it shows the failure or "more" text.
 */
package com.velrelin.remotedetetion.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;

/**
 * 上拉加载更多
 */
public class LoadMoreListView extends ListView implements
        AbsListView.OnScrollListener {
    private ProgressBar   load_more_progressBar;
    private TextView      more_textView;
    private LayoutInflater inflater;
    private View          footer;
    private boolean       isLoading;
    private OnLoadMore    onLoadMore;
    /**
     * One past the last visible position; it equals totalItem when the end of the list is on
     * screen.
     */
    private int           lastItem;
    private int           totalItem;
    private View          foot_line;
    /**
     * Starts false, so automatic loading waits for setCanLoadMore(true) or an onLoadBack with code
     * 0 or 2.
     */
    private boolean       isCanLoadMore;

    public interface OnLoadMore {
        public void loadMore();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }


    public void setCanLoadMore(boolean isCanLoadMore) {
        this.isCanLoadMore = isCanLoadMore;
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        footer = inflater.inflate(R.layout.layout_load_more_footer, null,
                false);
        load_more_progressBar = (ProgressBar) footer
                .findViewById(R.id.load_more_progressBar);
        more_textView = (TextView) footer.findViewById(R.id.more_textView);
        foot_line = (View) footer.findViewById(R.id.foot_line);
        foot_line.setVisibility(View.VISIBLE);
        footer.setVisibility(View.GONE);
        footer.setClickable(true);
        // Added as a non-selectable footer, so clicks are handled by the footer's own listener.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer text serves as the state check: only the failure and "more" texts
                // start a load, so taps on "loading" or "no more" do nothing.
                if (!isLoading) {
                    if (more_textView.getText().toString().contains("加载失败")
                            || more_textView.getText().toString()
                                    .contains("更多...")) {
                        isLoading = true;
                        footer.setVisibility(View.VISIBLE);
                        load_more_progressBar.setVisibility(View.VISIBLE);
                        more_textView.setText("加载中...");
                        isCanLoadMore = true;
                        onLoadMore.loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // For example, first visible 10 with 5 visible gives 15; with 15 items in total the list
        // is at its end.
        lastItem = firstVisibleItem + visibleItemCount;
        totalItem = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (totalItem == lastItem && scrollState == SCROLL_STATE_IDLE) {
            Log.v("isLoading", isLoading + "");
            // isLoading blocks repeat requests until onLoadBack runs. The listener must be set by
            // then, since it is called directly.
            if (!isLoading&&isCanLoadMore) {
                isLoading = true;
                footer.setVisibility(View.VISIBLE);
                more_textView.setText("加载中...");
                load_more_progressBar.setVisibility(View.VISIBLE);
                onLoadMore.loadMore();
            }
        }
    }

    public void setLoadMoreListen(OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    /**
     * backcode 0 means more pages remain, 1 means there are no more, and 2 means the load failed.
     * On the first page, the footer stays hidden for codes 1 and 2.
     */
    public void onLoadBack(boolean isFirstPage, int backcode) {
        switch (backcode) {
        case 0:
            more_textView.setText("更多...");
            load_more_progressBar.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);
            isCanLoadMore=true;
            break;
        case 1:
            isCanLoadMore=false;
            more_textView.setText("没有更多数据");
            load_more_progressBar.setVisibility(View.GONE);
            if (isFirstPage) {
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
            }
            break;
        case 2:
            isCanLoadMore=true;
            more_textView.setText("加载失败");
            load_more_progressBar.setVisibility(View.GONE);
            if (isFirstPage) {
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
        // Cleared for every code, including unknown ones, which leave the footer as it was.
        isLoading = false;
    }

}
