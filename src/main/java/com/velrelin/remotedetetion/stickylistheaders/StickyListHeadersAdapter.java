/*
 * Redeclares the header id and header view methods of the sticky list headers library's adapter
 * under this app's package.
 */
package com.velrelin.remotedetetion.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
