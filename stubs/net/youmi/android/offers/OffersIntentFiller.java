// Stand-in for the youmi offers SDK's OffersIntentFiller (net.youmi.android.offers): marks an
// intent for AdService as a points check.
package net.youmi.android.offers;

import android.content.Intent;

public class OffersIntentFiller {
	private static final String ACTION_CHECK_POINTS = "net.youmi.android.offers.action.CHECK_POINTS";

	public void fill(Intent intent) {
		intent.setAction(ACTION_CHECK_POINTS);
	}
}
