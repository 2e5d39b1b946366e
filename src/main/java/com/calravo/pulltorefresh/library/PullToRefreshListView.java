/*
 * Supplies a ListView whose header and footer text views are the pull indicators. showPull sets
 * the label and grows the header's top padding or the footer's bottom padding by the pull
 * distance. Edge readiness is read from the first and last visible children, and an empty list
 * counts as ready at both ends.
 */
package com.calravo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.calravo.abuse.R;

/**
 * A ListView to pull. Its one header view, and its footer, show the pull; rows start at
 * position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView header;
	private TextView footer;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		header = newIndicator(context, R.string.pull_to_refresh_pull_down_label);
		footer = newIndicator(context, R.string.pull_to_refresh_pull_up_label);
		// Added as not selectable, so the header takes adapter position 0.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footer, null, false);
		return listView;
	}

	private TextView newIndicator(Context context, int label) {
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setText(label);
		return indicator;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int last = list.getChildCount() - 1;
		// The last adapter position includes the footer, so the end is ready only when the footer
		// is visible and ends within the list's height.
		return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight());
	}

	@Override
	protected void showPull(boolean fromStart, int distance, int label) {
		TextView indicator = fromStart ? header : footer;
		indicator.setText(label);
		if (fromStart) {
			indicator.setPadding(0, distance, 0, 0);
		} else {
			indicator.setPadding(0, 0, 0, distance);
		}
	}
}
