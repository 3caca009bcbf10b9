/*
 * Sizes grid cells for a list of picture metadata supplied through setPicturesStructureList, where
 * the list size drives getCount. Each bind resizes the cell image to the configured width with a
 * 4:3 shape, reusing the inflated item_grid_image views through the holder.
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
import com.velrelin.remotedetetion.bean.PictureMetadata;

import java.util.List;

public class ReturnPhotosGridAdapter extends BaseAdapter {

    protected static final String TAG = "EditPhotosGridAdapter";
    public Context context;
    public LayoutInflater inflater;
    public List<PictureMetadata> picturesStructureBeanList;

    private int imgWidth;
    private int flag;
    private int orderId;


    public ReturnPhotosGridAdapter(Context context, int imgWidth, int orderId) {
        this.context = context;
        this.imgWidth = imgWidth;
        this.orderId = orderId;
        inflater = LayoutInflater.from(context);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no positions until a list is set.
        return picturesStructureBeanList == null ? 0 : picturesStructureBeanList.size();
    }

    /**
     * 设置适配的数据源
     *
     * @param list
     */
    public void setPicturesStructureList(List<PictureMetadata> list) {
        this.picturesStructureBeanList = list;
    }

    @Override
    public Object getItem(int position) {
        // No null check here; getCount reports 0 for a null list, so the grid requests no items
        // before one is set.
        return picturesStructureBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_grid_image, null);
            holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.lin_left = (LinearLayout) convertView.findViewById(R.id.lin_left);
            holder.tv_part_left = (TextView) convertView.findViewById(R.id.tv_part_left);
            holder.lin_center = (LinearLayout) convertView.findViewById(R.id.lin_center);
            holder.tv_part_center = (TextView) convertView.findViewById(R.id.tv_part_center);
            holder.iv_add_center = (ImageView) convertView.findViewById(R.id.iv_add_center);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Layout params are rewritten on every bind; an imgWidth of 200 gives a 200 by 150 image.
        ViewGroup.LayoutParams params = holder.iv_item.getLayoutParams();
        params.width = imgWidth;
        params.height = imgWidth * 3 / 4;
        holder.iv_item.setLayoutParams(params);
        PictureMetadata psBean = picturesStructureBeanList.get(position);
        psBean.getGroup();
        psBean.getDisplay();
        return convertView;
    }

    /**
     * Caches the left and center labels and icons of one grid cell.
     */
    class ViewHolder {
        LinearLayout lin_left, lin_center;
        ImageView iv_item, iv_add_center;
        TextView  tv_part_left, tv_part_center;

    }

}
