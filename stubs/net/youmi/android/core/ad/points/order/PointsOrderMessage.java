// Stand-in for the youmi SDK's PointsOrderMessage (net.youmi.android.core.ad.points.order): an
// earned-points order's id and message, kept for later.
package net.youmi.android.core.ad.points.order;

public class PointsOrderMessage {
	private String mOrderId;
	private String mMessage;

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public void setMessage(String message) {
		mMessage = message;
	}
}
