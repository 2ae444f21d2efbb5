// Stand-in for the youmi SDK's OrderPointsSender (net.youmi.android.core.ad.points.order): takes the
// order messages of points earned while another app was in front; nothing is sent.
package net.youmi.android.core.ad.points.order;

import android.content.Context;

public class OrderPointsSender {

	public static OrderPointsSender getInstance(Context context) {
		return new OrderPointsSender();
	}

	public void enqueue(PointsOrderMessage message) {
	}
}
