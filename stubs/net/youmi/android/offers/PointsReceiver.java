// Stand-in for the youmi offers SDK's PointsReceiver (net.youmi.android.offers): a receiver that
// hands the earn-points broadcast (its orders in the extra "orders") to onEarnPoints and the
// view-points broadcast to onViewPoints.
package net.youmi.android.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PointsReceiver extends BroadcastReceiver {
	private static final String ACTION_EARN_POINTS = "net.youmi.android.offers.action.EARN_POINTS";
	private static final String ACTION_VIEW_POINTS = "net.youmi.android.offers.action.VIEW_POINTS";

	public static String getActionName_ViewPoints(Context context) {
		return ACTION_VIEW_POINTS;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_EARN_POINTS.equals(intent.getAction())) {
			onEarnPoints(context, (EarnPointsOrderList) intent.getSerializableExtra("orders"));
		} else if (ACTION_VIEW_POINTS.equals(intent.getAction())) {
			onViewPoints(context);
		}
	}

	protected abstract void onEarnPoints(Context context, EarnPointsOrderList earnPointsOrderList);

	protected abstract void onViewPoints(Context context);
}
