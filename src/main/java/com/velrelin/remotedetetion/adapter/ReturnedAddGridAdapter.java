/*
 * Shows the extra-photo slots of a returned order, one cell per required ImageBean. For each slot
 * it looks up a locally taken image by server order id and part name. A slot with a stored
 * thumbnail shows that picture; any other slot shows an empty image with an add icon and the 添加照片
 * label. Cell size and the hidden left label are applied once when a cell is inflated, since the
 * width is fixed for the adapter's lifetime.
 */
package com.velrelin.remotedetetion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.util.ImageUtil;
import com.velrelin.remotedetetion.util.LogUtil;

import java.util.List;

/**
 * 退回修改的补拍
 */

public class ReturnedAddGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ImageBean> mList;
    private int imgItemWidth;
    /**
     * Server order id used with each slot's part name to find a local replacement photo.
     */
    private int serverOrderId;

    public ReturnedAddGridAdapter(List<ImageBean> list, Context context, int imgItemWidth, int serverOrderId) {
        inflater = LayoutInflater.from(context);
        this.mList = list;
        this.imgItemWidth = imgItemWidth;
        this.serverOrderId = serverOrderId;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? 0 : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // Reusable ViewHolder
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_grid_image, null);
            holder.lin_left = (LinearLayout) convertView.findViewById(R.id.lin_left);
            holder.tv_part_center = (TextView) convertView.findViewById(R.id.tv_part_center);
            holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.iv_add_center = (ImageView) convertView.findViewById(R.id.iv_add_center);
            // Set only at inflation; no bind path shows the left label again, so recycled cells
            // keep it hidden.
            holder.lin_left.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.iv_item.getLayoutParams();
            params.width = imgItemWidth;
            // Height is three quarters of the width; an imgItemWidth of 240 gives a 240 by 180
            // cell.
            params.height = imgItemWidth * 3 / 4;
            holder.iv_item.setLayoutParams(params);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        ImageBean imageBean = mList.get(position);
        String partName = imageBean.getPart();
        String groupName = imageBean.getGroupName();
        LogUtil.i("ReturnedAddGridAdapter", "serverOrderId = "+serverOrderId+
                "  getPart = " + partName +
                " groupName" + groupName);
        // Queries the database on every bind; a missing row or a row without thumbnail data both
        // lead to the add-photo state.
        ImageBean localImg = OrderDao.INSTANCE.getImageBeanByServerOrderId(serverOrderId, partName);
        if (localImg != null && localImg.getThumbData() != null) {
            holder.iv_item.setImageBitmap(ImageUtil.bytes2Bitmap(localImg.getThumbData()));
            // The add icon and label are hidden with INVISIBLE, so the cell keeps the same layout
            // in both states.
            holder.iv_add_center.setVisibility(View.INVISIBLE);
            holder.tv_part_center.setVisibility(View.INVISIBLE);
        } else {
            // Clearing the bitmap stops a recycled cell from still showing the previous slot's
            // photo.
            holder.iv_item.setImageBitmap(null);
            holder.iv_add_center.setImageResource(R.mipmap.icon_add_photo);
            holder.iv_add_center.setVisibility(View.VISIBLE);
            holder.tv_part_center.setVisibility(View.VISIBLE);
            holder.tv_part_center.setText("添加照片");
        }

        return convertView;
    }

    /**
     * Caches the views of one extra-photo cell; the left and center labels come from the shared
     * item_grid_image layout.
     */
    class ViewHolder {
        LinearLayout lin_left;
        ImageView iv_item, iv_add_center;
        TextView tv_part_center;
    }
}
