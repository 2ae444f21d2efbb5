// Stand-in for the youmi ad SDK's custom banner (net.youmi.android.diy.banner.DiyBanner): a plain
// grey strip across the screen saying "广告" (ad); nothing is fetched.
package net.youmi.android.diy.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class DiyBanner extends TextView {

	public DiyBanner(Context context, DiyAdSize adSize) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (adSize.height * density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF333333);
		setText("广告");
	}
}
