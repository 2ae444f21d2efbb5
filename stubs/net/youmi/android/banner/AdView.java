// Stand-in for the youmi ad SDK's banner view (net.youmi.android.banner.AdView): a plain grey box
// of the banner's size saying "广告" (ad); nothing is fetched.
package net.youmi.android.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AdSize adSize) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF333333);
		setText("广告");
	}
}
