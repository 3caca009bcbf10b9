/*
 * Renders the user-center menu: each UserFunction supplies an icon, a name, and top/bottom flags
 * that choose which divider lines show. The row whose name exactly equals the fixed version-check
 * label also shows the current app version from BaseApplication, plus a red dot when AppUpdateUtil
 * reports a newer version. Views are cached in a ViewHolder through the row's tag, and every bind
 * resets all visibilities so recycled rows never keep stale state.
 */
package com.velrelin.remotedetetion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.UserFunction;
import com.velrelin.remotedetetion.util.AppUpdateUtil;

import java.util.List;

public class UserCenterListAdapter extends BaseAdapter {

    private List<UserFunction> list;
    private LayoutInflater inflater;
    private Context context;

    public UserCenterListAdapter(List<UserFunction> list, Context context) {

        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;


    }


    @Override
    public int getCount() {
        // A null list is shown as an empty menu.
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
            // Inflated without a parent, so the root layout params from the item layout are not
            // applied.
            convertView = inflater.inflate(R.layout.item_user_center, null);
            holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
            holder.tv_function_name = (TextView) convertView.findViewById(R.id.tv_function_name);
            holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
            holder.line_top = convertView.findViewById(R.id.line_top);
            holder.line_bot_space = convertView.findViewById(R.id.line_bot_space);
            holder.line_bottom = convertView.findViewById(R.id.line_bottom);
            holder.v_red_dot = convertView.findViewById(R.id.v_red_dot);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        final UserFunction uf = list.get(position);
        holder.iv_left.setImageResource(uf.getIcon_res_id());
        holder.tv_function_name.setText(uf.getFunctionName());

        // isTop is tested first, so an item flagged both top and bottom is drawn as top; an item
        // with neither flag shows only the spaced bottom line.
        if (uf.isTop()) {
            holder.line_top.setVisibility(View.VISIBLE);
            holder.line_bot_space.setVisibility(View.VISIBLE);
            holder.line_bottom.setVisibility(View.GONE);
        } else if (uf.isBottom()) {
            holder.line_top.setVisibility(View.GONE);
            holder.line_bot_space.setVisibility(View.GONE);
            holder.line_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.line_top.setVisibility(View.GONE);
            holder.line_bot_space.setVisibility(View.VISIBLE);
            holder.line_bottom.setVisibility(View.GONE);
        }

        // The match is an exact string comparison on the display name, so renaming that label
        // removes the version text and dot.
        if (uf.getFunctionName().equals("检查新版本")){
            holder.tv_right.setVisibility(View.VISIBLE);
            holder.tv_right.setText("当前版本" + BaseApplication.getInstance().getCurrentVersion());
            if (AppUpdateUtil.INSTANCE.haveNewVersion()){
                holder.v_red_dot.setVisibility(View.VISIBLE);
            }else {
                holder.v_red_dot.setVisibility(View.GONE);
            }
        }else {
            // INVISIBLE keeps the right text's space in the layout, while the dot is removed
            // entirely; both reset state left from a recycled version row.
            holder.tv_right.setVisibility(View.INVISIBLE);
            holder.v_red_dot.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView iv_left;
        TextView tv_function_name;
        TextView tv_right;
        View line_top, line_bot_space, line_bottom;
        View v_red_dot;
    }
}
