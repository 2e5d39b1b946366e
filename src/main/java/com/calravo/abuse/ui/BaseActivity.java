/*
 * Every screen that extends this gets, in onCreate, the shared MyApplication, a settings helper,
 * itself as context and a ViewFinder. It also gets a receiver that turns system broadcasts into
 * the empty hooks onNetworkUnavailable, onScreenOff and onScreenOn, which subclasses override. The
 * receiver lives from onCreate to onDestroy, so subclasses must call super in both.
 */
package com.calravo.abuse.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.calravo.abuse.MyApplication;
import com.calravo.abuse.util.ActivityUtil;
import com.calravo.abuse.util.NetworkUtil;
import com.calravo.abuse.util.SharedPreferencesUtil;
import com.github.kevinsawicki.wishlist.ViewFinder;

/**
 * What every screen shares: the application, the settings, a view finder, dialogs, and the
 * network and screen events.
 */
public class BaseActivity extends Activity {
	protected MyApplication mApplication;
	protected SharedPreferencesUtil sp;
	protected Context context;
	protected ViewFinder finder;

	/**
	 * Screen on and off broadcasts reach only receivers registered at run time, as this one is.
	 */
	private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// A connectivity broadcast comes on every change. Only a change that leaves no
				// connected network calls the hook, so getting the network back is not reported.
				if (!NetworkUtil.isAvailable(context)) {
					onNetworkUnavailable();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				onScreenOff();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				onScreenOn();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MyApplication.getInstance();
		sp = new SharedPreferencesUtil(this);
		context = this;
		finder = new ViewFinder(this);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(systemReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. Unregistering a receiver that was never
		// registered throws, so onCreate must have run through first.
		unregisterReceiver(systemReceiver);
		super.onDestroy();
	}

	public BaseActivity show(View view) {
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public BaseActivity hide(View view) {
		view.setVisibility(View.GONE);
		return this;
	}

	public Dialog newCustomDialog(int style, View view, boolean cancelable) {
		Dialog dialog = new Dialog(this, style);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument:
	 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public AlertDialog newYesNoDialog(int title, int message, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).create();
	}

	public void finish(boolean animate) {
		finish();
		if (animate) {
			// The transition override has to follow finish directly to replace the closing
			// animation.
			ActivityUtil.runActivityAnim(this, true);
		}
	}

	public Intent getCurrentIntent() {
		return getIntent();
	}

	/** The network went away. */
	public void onNetworkUnavailable() {
	}

	/** The screen turned off. */
	public void onScreenOff() {
	}

	/** The screen turned on. */
	public void onScreenOn() {
	}
}
