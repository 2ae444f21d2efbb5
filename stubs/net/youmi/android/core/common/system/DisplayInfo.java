// Stand-in for the youmi SDK's DisplayInfo (net.youmi.android.core.common.system): the screen's
// size from the display metrics.
package net.youmi.android.core.common.system;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayInfo {
	private final DisplayMetrics mMetrics;

	private DisplayInfo(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
	}

	public static DisplayInfo getInstance(Context context) {
		return new DisplayInfo(context);
	}

	public int getScreenWidth() {
		return mMetrics.widthPixels;
	}
}
