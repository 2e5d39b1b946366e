/*
 * setAdapter shows a fixed list of views as pages, setOnChangeListener forwards the pager's page
 * events to one ViewListener, and dispatchTouchEvent follows each touch from down to up. A
 * leftward drag longer than a fifth of the width that ends on the last page calls
 * onEndPageSelected. The pager still receives every event, so normal paging is unchanged.
 */
package com.calravo.abuse.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager over a list of views that also tells when the user drags on past the last page.
 */
public class ReViewPager extends ViewPager {
	/** While true, a drag past the last page is reported through onEndPageSelected. */
	public static boolean isCenter;
	private ViewListener listener;
	/**
	 * The X of the last ACTION_DOWN, compared against the X at ACTION_UP.
	 */
	private float downX;

	public ReViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final List<View> views) {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The list's own view is attached, and a view can have only one parent, so each
				// view can be in only one pager at a time.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setOnChangeListener(final ViewListener listener, boolean isCenter) {
		this.listener = listener;
		// isCenter is static, so this setting is shared by every ReViewPager.
		ReViewPager.isCenter = isCenter;
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				listener.onPageScrolled(position, offset, offsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			boolean onLastPage = getAdapter() != null
					&& getCurrentItem() == getAdapter().getCount() - 1;
			// With a width of 1080 the limit is 216 px. Down at 900 and up at 600 is 300 px to the
			// left, so the event fires. A rightward drag gives a negative distance and never fires
			// it.
			if (isCenter && listener != null && onLastPage && downX - ev.getX() > getWidth() / 5f) {
				listener.onEndPageSelected();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface ViewListener {
		void onPageSelected(int position);

		void onPageScrolled(int position, float offset, int offsetPixels);

		void onPageScrollStateChanged(int state);

		/** The user dragged on past the last page. */
		void onEndPageSelected();
	}
}
