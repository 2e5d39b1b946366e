/*
 * Turns vertical drags over a wrapped child view into a pull. onInterceptTouchEvent records where
 * a touch began and takes over the gesture once it moves past the touch slop toward an edge the
 * subclass reports as ready. onTouchEvent then passes the damped distance and a label to showPull.
 * Releasing far enough starts a refresh through the listener, and while refreshing both touch
 * methods return false until onRefreshComplete resets the indicators.
 */
package com.calravo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.calravo.abuse.R;

/**
 * Wraps a scrolling view: pulling it down at its start or up at its end, far enough, and letting
 * go asks the listener to refresh until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final float FRICTION = 2.0f;
	private final T refreshableView;
	private final int touchSlop;
	private final int refreshDistance;
	private OnRefreshListener2 listener;
	private float startY;
	private boolean pulling;
	private boolean fromStart;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Sixty density-independent pixels in screen pixels: at density 2.0 the damped pull must
		// reach 120 px, which takes a 240 px drag because FRICTION halves it.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		// Runs from the superclass constructor, before subclass field initializers, so subclass
		// fields given values in their declarations would be reset after it returns.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows the pull at the start or the end: how far, and the label to show. */
	protected abstract void showPull(boolean fromStart, int distance, int label);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showPull(true, 0, R.string.pull_to_refresh_pull_down_label);
		showPull(false, 0, R.string.pull_to_refresh_pull_up_label);
	}

	/**
	 * Takes the gesture once the finger is more than touchSlop from startY: moving down needs the
	 * start to be ready, moving up the end. pulling stays set until a down, up or cancel clears
	 * it, so the result also reports an earlier claim.
	 */
	private boolean startPull(float y) {
		float dy = y - startY;
		if (dy > touchSlop && isReadyForPullStart()) {
			fromStart = true;
			pulling = true;
		} else if (dy < -touchSlop && isReadyForPullEnd()) {
			fromStart = false;
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY());
		default:
			return pulling;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		// Computed for every action but used only on move, up and cancel; a 150 px drag gives 75.
		int distance = (int) (Math.abs(ev.getY() - startY) / FRICTION);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (pulling || startPull(ev.getY())) {
				showPull(fromStart, distance, distance < refreshDistance
						? (fromStart ? R.string.pull_to_refresh_pull_down_label
								: R.string.pull_to_refresh_pull_up_label)
						: R.string.pull_to_refresh_release_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any other release, including one that never claimed the gesture, resets both
			// indicators through onRefreshComplete instead of refreshing.
			if (pulling && distance >= refreshDistance && listener != null) {
				pulling = false;
				refreshing = true;
				showPull(fromStart, refreshDistance, R.string.pull_to_refresh_refreshing_label);
				if (fromStart) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
				}
			} else {
				pulling = false;
				onRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}

	public interface OnRefreshListener2 {
		void onPullDownToRefresh(PullToRefreshBase refreshView);

		void onPullUpToRefresh(PullToRefreshBase refreshView);
	}
}
