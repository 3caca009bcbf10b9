/*
 * Binds a list of Announcement objects to item_announcement rows, showing each title and creation
 * date and painting the title gray when it counts as read or black when it does not. The read flag
 * is worked out again on every getView call from a key made of the current username, the title
 * given to the constructor and the announcement id. Until setList is called, getCount reports
 * zero.
 */
package com.velrelin.remotedetetion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.Announcement;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.ReadSFUtil;

import java.util.List;

public class AnnouncementAdapter extends BaseAdapter {

	private List<Announcement> list;

	private LayoutInflater inflater;
	private int gray_color, black_color;
	/**
	 * Part of the read-state key, so adapters built with different title strings keep separate
	 * read marks for the same announcement id.
	 */
	private String title;

	public AnnouncementAdapter(String title, Context mContext) {
		this.title = title;
		this.inflater = LayoutInflater.from(mContext);
		// Both colors are resolved once here so that getView only has to pick one per row.
		gray_color = BaseApplication.getInstance().getResources()
				.getColor(R.color.gray_text_light);
		black_color = BaseApplication.getInstance().getResources()
				.getColor(R.color.black_text);
	}

	/**
	 * 给adapter设置Announcement集合
	 * 
	 * @param list
	 */
	public void setList(List<Announcement> list) {
		// The list is stored by reference, and rows only show changes when the view is drawn
		// again.
		this.list = list;
	};

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
		// convertView is null, and otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_announcement, null);

			holder.announcement_title = (TextView) convertView
					.findViewById(R.id.announcement_title);
			holder.announcement_date = (TextView) convertView
					.findViewById(R.id.announcement_date);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		Announcement announcement = list.get(position);
		// The key is a plain join with no separator, e.g. user "u1", title "notice", id 5 gives
		// "u1notice5", and the result is written onto the bean.
		announcement.setRead(ReadSFUtil.INSTANCE.isReaded(CurrentUserSPFUtil.INSTANCE.getCurrentUsername()+ title + announcement.getId()));
		// Color is set on every call because a recycled row keeps the color of whatever it last
		// showed.
		if (announcement.isRead()) {
			holder.announcement_title.setText(announcement.getTitle());
			holder.announcement_title.setTextColor(gray_color);
		} else {
			holder.announcement_title.setText(announcement.getTitle());
			holder.announcement_title.setTextColor(black_color);
		}
		holder.announcement_date.setText(announcement.getCreate_date());

		return convertView;
	}

	class ViewHolder {
		TextView announcement_title;
		TextView announcement_date;
	}

}
