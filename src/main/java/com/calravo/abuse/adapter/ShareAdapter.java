/*
 * Feeds a list or grid one row per label, each row inflated from share_item and showing the image
 * resource at the same index. images and labels are parallel arrays: getCount uses the length of
 * labels, so images needs at least that many entries.
 */
package com.calravo.abuse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravo.abuse.R;

/**
 * The share targets: an icon and a label each.
 */
public class ShareAdapter extends BaseAdapter {
	private final Context context;
	private final int[] images;
	private final String[] labels;

	public ShareAdapter(Context context, int[] images, String[] labels) {
		this.context = context;
		this.images = images;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has none to recycle, and a recycled row gets both
		// its icon and its text reset.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.share_item, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_share_icon)).setImageResource(images[position]);
		((TextView) convertView.findViewById(R.id.tv_share)).setText(labels[position]);
		return convertView;
	}
}
