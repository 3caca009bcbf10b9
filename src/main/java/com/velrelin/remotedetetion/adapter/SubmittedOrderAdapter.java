/*
 * Lists submitted orders: each row shows the order number, submit time, status message, a status
 * icon and a price or failure line chosen by status code, plus a resized thumbnail loaded through
 * ImageLoader. getView inflates a row and caches its child views in a ViewHolder through findViews
 * on first use, then initItem fills them on every bind. The mClickable flag, changed by
 * setmClickable, is returned by isEnabled for every position, so the host enables or disables all
 * rows together.
 */
package com.velrelin.remotedetetion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.SubmittedOrderBean;
import com.velrelin.remotedetetion.customview.RoundConnerImageView;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.ImageLoaderUtil;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.ScreenTools;

import java.util.List;

public class SubmittedOrderAdapter extends BaseAdapter {

    private List<SubmittedOrderBean> list;
    private LayoutInflater inflater;
    private Context context;
    private int imageWidth;

    public boolean ismClickable() {
        return mClickable;
    }

    public void setmClickable(boolean mClickable) {
        this.mClickable = mClickable;
    }

    /**
     * Starts true, so rows are enabled until the host turns them off.
     */
    boolean mClickable = true;

    public SubmittedOrderAdapter(Context context, List<SubmittedOrderBean> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // 120dp converted to pixels and used as the resize width in thumbnail URLs; at a density
        // of 2 it becomes 240.
        imageWidth = ScreenTools.dip2px(context, 120);

    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Logs the flag on every query and ignores the position.
        LogUtil.logger("submitted", "isEnable=====================================" + mClickable);
        return mClickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies the list's layout params without attaching the
            // row itself.
            convertView = inflater.inflate(R.layout.item_lv_submitted_layout, parent, false);
            holder = new ViewHolder();
            findViews(convertView, holder);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initItem(position, holder);

        return convertView;
    }

    private void initItem(int position, ViewHolder holder) {

        // A null entry leaves the row's views as they were, so a recycled row would keep the
        // previous order's content.
        SubmittedOrderBean info = list.get(position);
        if (info != null) {


            holder.tvOrderNum.setText("单号:" + info.getOrder_no());
            holder.tvOrderDate.setText("提交时间:" + info.getSubmited_at());
            holder.tvOrderStatus.setText("" + info.getStatus_msg());

            // Status 0 hides the price line, 1 shows the valuation in blue, and 2 shows the main
            // failure reason in red; any other value leaves the icon, colour and visibility from
            // the recycled row.
            switch (info.getStatus()) {

                case 0:
                    holder.ivOrderStatus.setImageResource(R.drawable.icon_assessment);
                    holder.tvOrderPrice.setVisibility(View.GONE);
                    holder.tvOrderPrice.setText("评估价格:" + info.getValuation());
                    break;
                case 1:
                    holder.ivOrderStatus.setImageResource(R.drawable.icon_assessment_success);
                    holder.tvOrderPrice.setText("评估价格:" + info.getValuation());
                    holder.tvOrderPrice.setVisibility(View.VISIBLE);
                    holder.tvOrderPrice.setTextColor(context.getResources().getColor(R.color.blue));
                    break;

                case 2:
                    holder.ivOrderStatus.setImageResource(R.drawable.icon_assessment_failure);
                    holder.tvOrderPrice.setTextColor(context.getResources().getColor(R.color.red_theme));
                    holder.tvOrderPrice.setVisibility(View.VISIBLE);
                    holder.tvOrderPrice.setText("失败原因:" + info.getMain_reason());
                    break;

            }
            // The thumbnail URL is the picture base URL plus the picture path plus a resize query
            // using imageWidth.
            String pictureUrl = CurrentUserSPFUtil.INSTANCE.getPictureUrl() + "/" + info.getPicture() + "?imageView2/2/w/" + imageWidth;
            holder.ivOrderIcon.setTag(pictureUrl);
            if (holder.ivOrderIcon.getTag().equals(pictureUrl)) {
                ImageLoader.getInstance().
                        displayImage(pictureUrl,
                                holder.ivOrderIcon, ImageLoaderUtil.getImageOptions());
            } else {
                holder.ivOrderIcon.setImageResource(R.mipmap.defult_image);
            }

        }

    }

    /**
     * Must run once per inflated row before initItem, which dereferences every holder field it
     * sets.
     */
    void findViews(View v, ViewHolder holder) {
        holder.ivOrderIcon = (RoundConnerImageView) v
                .findViewById(R.id.iv_item_submitted);
        holder.ivOrderStatus = (ImageView) v.findViewById(R.id.iv_status_item_sub);
        holder.tvOrderNum = (TextView) v.findViewById(R.id.tv_order_id_item_sub);
        holder.tvOrderDate = (TextView) v.findViewById(R.id.tv_order_date_sub);
        holder.tvOrderPrice = (TextView) v.findViewById(R.id.tv_order_price_sub);
        holder.tvOrderStatus = (TextView) v.findViewById(R.id.tv_status_sub);
    }

    class ViewHolder {
        RoundConnerImageView ivOrderIcon;
        ImageView ivOrderStatus;
        TextView tvOrderNum;
        TextView tvOrderDate;
        TextView tvOrderPrice;
        TextView tvOrderStatus;
    }


}
