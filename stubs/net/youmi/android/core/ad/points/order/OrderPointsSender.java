// Stand-in for the youmi SDK's OrderPointsSender (net.youmi.android.core.ad.points.order): keeps
// the order messages of points earned while another app was in front, in memory; nothing is sent.
package net.youmi.android.core.ad.points.order;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OrderPointsSender {
	private static OrderPointsSender sInstance;
	private final List<PointsOrderMessage> mQueue = new ArrayList<PointsOrderMessage>();

	public static synchronized OrderPointsSender getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OrderPointsSender();
		}
		return sInstance;
	}

	public synchronized void enqueue(PointsOrderMessage message) {
		mQueue.add(message);
	}
}
