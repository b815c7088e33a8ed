package com.torvevio.android.ui.util;

import android.graphics.drawable.Drawable;

/**
 * Single-method callback that hands each loaded image to the caller as a Drawable.
 */
public interface ImageCallback {
	/**
	 * Callback method which is invoked while fetching Images
	 */
	void setDrawable(Drawable drawable);

}
