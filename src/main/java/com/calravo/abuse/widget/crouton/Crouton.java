/*
 * Adds a caller's view to a view group found by id in the activity and removes it three seconds
 * later on the main thread. A static list of the notices now showing lets cancelAllCroutons remove
 * them all early.
 */
package com.calravo.abuse.widget.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice shown inside one of the activity's view groups for a few seconds.
 */
public class Crouton {
	private static final int DURATION = 3000;
	private static final List<Crouton> showing = new ArrayList<Crouton>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final View view;
	private final ViewGroup group;
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			group.removeView(view);
			showing.remove(Crouton.this);
		}
	};

	private Crouton(View view, ViewGroup group) {
		this.view = view;
		this.group = group;
	}

	public static Crouton make(Activity activity, View customView, int viewGroupId) {
		return new Crouton(customView, (ViewGroup) activity.findViewById(viewGroupId));
	}

	public void show() {
		group.addView(view);
		showing.add(this);
		handler.postDelayed(hide, DURATION);
	}

	public static void cancelAllCroutons() {
		// Iterates over a copy because each hide.run removes its notice from showing, which would
		// break iteration over the live list.
		for (Crouton crouton : new ArrayList<Crouton>(showing)) {
			handler.removeCallbacks(crouton.hide);
			crouton.hide.run();
		}
	}
}
