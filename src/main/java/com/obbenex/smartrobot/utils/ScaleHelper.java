package com.obbenex.smartrobot.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts dialog sizes given in dp to the screen's pixels.
 */
public class ScaleHelper {

	public static int convertDpToPixels(float dp, Resources resources) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
}
