package com.calravo.abuse;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Image loader that sizes the view before it shows the image.
 */
public class MyImageLoader extends ImageLoader {

	/**
	 * Makes the view the screen width divided by ratio, with the given margins (px). When square,
	 * its height follows the image's width and height if both are given, else equals its width.
	 */
	public void displayImageForSize(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener, int left, int top, int right, int bottom, int width,
			int height, float ratio, boolean square) {
		int viewWidth = (int) (imageView.getResources().getDisplayMetrics().widthPixels / ratio);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = viewWidth;
		if (square) {
			params.height = width > 0 && height > 0 ? viewWidth * height / width : viewWidth;
		}
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
		}
		imageView.setLayoutParams(params);
		displayImage(uri, imageView, options, listener);
	}
}
