// Stand-in for the youmi offers SDK's PointsManager (net.youmi.android.offers): its two switches
// for earned-points tips, both on as the SDK starts.
package net.youmi.android.offers;

public class PointsManager {

	public static boolean isEnableEarnPointsToastTips() {
		return true;
	}

	public static boolean isEnableEarnPointsNotification() {
		return true;
	}
}
