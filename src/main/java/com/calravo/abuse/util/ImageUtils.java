package com.calravo.abuse.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtils {
	/**
	 * Cached display options showing the placeholder while loading, for no uri and on failure.
	 */
	public static DisplayImageOptions getOptions(int placeholder) {
		return new DisplayImageOptions.Builder().showStubImage(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory().cacheOnDisc().build();
	}
}
