// Stand-in for the youmi ad SDK's interstitial ("spot") ads (net.youmi.android.spot.SpotManager):
// showSpotAds shows a plain dialog saying "广告" (ad) that a tap closes; nothing is fetched.
package net.youmi.android.spot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class SpotManager {
	private static SpotManager sInstance;

	public static synchronized SpotManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SpotManager();
		}
		return sInstance;
	}

	/**
	 * Nothing to load: the placeholder is made when shown.
	 */
	public void loadSpotAds() {
	}

	/**
	 * The placeholder fits any orientation.
	 */
	public void setSpotOrientation(int orientation) {
	}

	public void showSpotAds(Activity activity) {
		final Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		int padding = (int) (48 * activity.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xFFDDDDDD);
		text.setTextColor(0xFF333333);
		text.setText("广告");
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
