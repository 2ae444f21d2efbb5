// Stand-in for the youmi offers SDK's EarnPointsOrderInfo (net.youmi.android.offers): one order of
// points a user earned, with its id and the message to show.
package net.youmi.android.offers;

import java.io.Serializable;

public class EarnPointsOrderInfo implements Serializable {
	private final String mOrderID;
	private final String mMessage;

	public EarnPointsOrderInfo(String orderID, String message) {
		mOrderID = orderID;
		mMessage = message;
	}

	public String getOrderID() {
		return mOrderID;
	}

	public String getMessage() {
		return mMessage;
	}
}
