// Stand-in for a second ad network's banner view (com.phkg.b.BannerView): a plain grey box saying
// "广告" (ad); nothing is fetched.
package com.phkg.b;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

	public BannerView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF333333);
		setText("广告");
	}
}
