package net.youmi.android.offers.points.notice;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The toast PointsTips queues: the message in white on a dark box, width px wide (0 keeps the
 * text's own width), shown long for a duration of 3500 ms or more and short otherwise.
 */
final class PointsToast extends Toast {

	PointsToast(Context context, String message, int durationMs, int width) {
		super(context);
		TextView textView = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundColor(0xE0333333);
		textView.setTextColor(0xFFFFFFFF);
		textView.setText(message);
		if (width > 0) {
			textView.setWidth(width);
		}
		setView(textView);
		setDuration(durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
