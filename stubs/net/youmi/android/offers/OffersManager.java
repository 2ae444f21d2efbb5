// Stand-in for the youmi offers SDK's OffersManager (net.youmi.android.offers). The app never turns
// server callbacks on, and the offers wall is the SDK's screen, asked for by its action; nothing is
// fetched.
package net.youmi.android.offers;

import android.content.Context;
import android.content.Intent;

public class OffersManager {
	private static final String ACTION_SHOW_OFFERS_WALL = "net.youmi.android.offers.action.SHOW_OFFERS_WALL";
	private final Context mContext;

	private OffersManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static OffersManager getInstance(Context context) {
		return new OffersManager(context);
	}

	public static boolean isUsingServerCallBack() {
		return false;
	}

	public Intent getShowOffersWallIntent(int flags) {
		Intent intent = new Intent(ACTION_SHOW_OFFERS_WALL);
		intent.setPackage(mContext.getPackageName());
		intent.addFlags(flags);
		return intent;
	}
}
