// Stand-in for the youmi offers SDK's EarnPointsOrderList (net.youmi.android.offers): the orders
// handed to PointsReceiver.onEarnPoints.
package net.youmi.android.offers;

import java.util.ArrayList;

public class EarnPointsOrderList extends ArrayList<EarnPointsOrderInfo> {
}
