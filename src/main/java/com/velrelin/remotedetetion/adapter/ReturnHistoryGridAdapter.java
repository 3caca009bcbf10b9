/*
 * Shows one history-photo group as a two-column grid of 4:3 thumbnails, each captioned with its
 * part name, and opens PictureDetailActivity when a thumbnail is tapped. Cells are recycled
 * through a ViewHolder kept in the view's tag. Size, background and caption-bar visibility are set
 * once, on first inflation. Caption, image request and click target are rebound on every call. The
 * width passed in sets both the cell size and the requested thumbnail width.
 */
package com.velrelin.remotedetetion.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.PicturesBean;
import com.velrelin.remotedetetion.camera.PictureDetailActivity;
import com.velrelin.remotedetetion.util.ImageLoaderUtil;

import java.util.List;

/**
 * 历史照片一个分组内的图片网格(两列)，点击查看大图
 */
public class ReturnHistoryGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PicturesBean> mList;
    private Context context;
    /**
     * Cell width in pixels; the cell height and the thumbnail request width are both derived from
     * it.
     */
    private int imgItemWidth;

    public ReturnHistoryGridAdapter(List<PicturesBean> list, Context context, int imgItemWidth) {
        inflater = LayoutInflater.from(context);
        this.mList = list;
        this.context = context;
        this.imgItemWidth = imgItemWidth;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than a crash, so a caller may pass null before
        // data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_grid_image, null);
            holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.lin_left = (LinearLayout) convertView.findViewById(R.id.lin_left);
            holder.tv_part_left = (TextView) convertView.findViewById(R.id.tv_part_left);
            holder.lin_center = (LinearLayout) convertView.findViewById(R.id.lin_center);
            // 4:3的格子，如宽240高180
            ViewGroup.LayoutParams params = holder.iv_item.getLayoutParams();
            params.width = imgItemWidth;
            // Multiplying before dividing truncates only once: a width of 241 gives 723 / 4 = 180.
            params.height = imgItemWidth * 3 / 4;
            holder.iv_item.setLayoutParams(params);
            holder.iv_item.setBackgroundResource(R.drawable.round_grey_border);
            // This grid uses only the left caption bar; the centered one stays hidden for the life
            // of the recycled cell.
            holder.lin_center.setVisibility(View.GONE);
            holder.lin_left.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read fresh on each call because a recycled cell may have shown another position before.
        // The thumbnail request appends the cell width, so a 240 px cell asks for the URL ending
        // in ?imageView2/2/w/240.
        final PicturesBean bean = mList.get(position);
        holder.tv_part_left.setText(bean.getDisplay());
        // 列表中加载缩略图，按格子宽度请求
        ImageLoader.getInstance().displayImage(bean.getImageUrl() + "?imageView2/2/w/" + imgItemWidth,
                holder.iv_item, ImageLoaderUtil.getImageOptions());
        // The listener is replaced on every bind, so a reused cell opens the picture it now shows,
        // not the one it was created for.
        holder.iv_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 大图页面取"diaplay"和"url"
                Intent intent = new Intent(context, PictureDetailActivity.class);
                intent.putExtra("diaplay", bean.getDisplay());
                intent.putExtra("url", bean.getImageUrl());
                // A non-Activity context, such as the application, can only start an activity in a
                // new task; an Activity context starts it in its own task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_item;
        LinearLayout lin_left, lin_center;
        TextView tv_part_left;
    }
}
