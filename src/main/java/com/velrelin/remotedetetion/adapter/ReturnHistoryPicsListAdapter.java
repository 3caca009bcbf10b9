/*
 * Lists return categories, each with a title and a nested grid of its returned pictures. Each bind
 * builds a fresh ReturnHistoryGridAdapter from the category's images and the cell width passed in,
 * with grid spacing taken from the horizontal margin dimension.
 */
package com.velrelin.remotedetetion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.ReturnModel;

import java.util.List;

public class ReturnHistoryPicsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ReturnModel> list;

    private Context context;

    /**
     * Cell width handed on unchanged to each nested grid adapter.
     */
    private int imgItemWidth;
    private int space;

    public ReturnHistoryPicsListAdapter(List<ReturnModel> list, Context context, int imgItemWidth) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.imgItemWidth = imgItemWidth;
        // Spacing is read once from resources and reused for both grid directions.
        space = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? 0 : list.get(position);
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
            convertView = inflater.inflate(R.layout.item_list_pics, null);
            holder.tv_type_title = (TextView) convertView.findViewById(R.id.tv_type_title);
            holder.grid_returned_pics = (GridView) convertView.findViewById(R.id.grid_returned_pics);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        ReturnModel model = list.get(position);
        holder.tv_type_title.setText(model.getTitle());
        // A null or empty image list appends （无） to the title, so a category with nothing returned
        // still shows its row, with an empty grid.
        if (model.getReturnImages() == null || model.getReturnImages().size() == 0) {
            holder.tv_type_title.setText(model.getTitle() + "（无）");
        } else {
            holder.tv_type_title.setText(model.getTitle());
        }

        // A new grid adapter is created on every bind, so a recycled grid never keeps the previous
        // category's pictures.
        ReturnHistoryGridAdapter gridAdapter = new ReturnHistoryGridAdapter(model.getReturnImages(), context, imgItemWidth);
        holder.grid_returned_pics.setHorizontalSpacing(space);
        holder.grid_returned_pics.setVerticalSpacing(space);
        holder.grid_returned_pics.setAdapter(gridAdapter);
        return convertView;
    }

    /**
     * Caches the title and nested grid of one category row.
     */
    class ViewHolder {
        TextView tv_type_title;
        GridView grid_returned_pics;
    }
}
