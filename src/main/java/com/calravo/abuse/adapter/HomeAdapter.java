/*
 * Binds a list of Content items to the rows of a ListView, one row per item in list order. getView
 * inflates the row layout only when no recycled view is offered. It caches the looked-up child
 * views in a ViewHolder stored as the view's tag, so later calls reuse both the view and its
 * lookups. Each row shows the title, an HTML-colored comment count, the source plus elapsed time,
 * and a thumbnail loaded through the application's shared image loader.
 */
package com.calravo.abuse.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravo.abuse.MyApplication;
import com.calravo.abuse.R;
import com.calravo.abuse.util.ActivityUtil;
import com.calravo.abuse.util.ImageUtils;
import com.calravo.abuse.vo.Content;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private List<Content> contents = Collections.emptyList();
	private int margin;
	/**
	 * The list is kept by reference, so changes to it show up once the adapter is told to refresh.
	 */
	public HomeAdapter(List<Content> contents) {
		this.contents = contents;

		margin = ActivityUtil.dip2px(MyApplication.getInstance(), 15);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes whenever items before it are added or
		// removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(MyApplication.getInstance(), R.layout.list_item,
					null);
			holder = new ViewHolder();

			holder.iv_list_item = (ImageView) convertView
					.findViewById(R.id.iv_list_item);
			holder.iv_time = (ImageView) convertView.findViewById(R.id.iv_time);
			holder.tv_list_content = (TextView) convertView
					.findViewById(R.id.tv_list_content);
			holder.tv_list_talknum = (TextView) convertView
					.findViewById(R.id.tv_list_talknum);
			holder.tv_list_time = (TextView) convertView
					.findViewById(R.id.tv_list_time);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置上面listview的数据
		Content content = contents.get(position);
		holder.tv_list_content.setText(content.getTitle());
		// Builds HTML so that Html.fromHtml renders the count in red and the label in grey within
		// one TextView.
		String countnum = "<font color=\"#d90000\">" + content.getCountnum()
				+ "</font><font color=\"#b4b4b4\">吐槽</font>";
		holder.tv_list_talknum.setText(Html.fromHtml(countnum));
		holder.tv_list_time.setText(content.getFrom() + " "
				+ content.getAgotime());
		MyApplication.getInstance()
						.getLoader()
		                .displayImageForSize(content.getThumbimgurl(), holder.iv_list_item,
								ImageUtils.getOptions(R.drawable.loading), new SimpleImageLoadingListener(),15,15,15,15,0,0,3.5f,true);
		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_list_item;
		ImageView iv_time;
		TextView tv_list_content;
		TextView tv_list_talknum;
		TextView tv_list_time;
	}

}
