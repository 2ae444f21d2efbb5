/*
 * Static helper that turns a color array and a stroke width into a ShapeDrawable backed by
 * ColorsShape.
 */
package garviro.somfy.com.xunburden.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import fr.castorflex.android.smoothprogressbar.ColorsShape;

public final class SmoothProgressBarUtils
{
	private SmoothProgressBarUtils() {
		super();
	}

	public static Drawable generateDrawableWithColors(int[] colors, float strokeWidth)
	{
		// Null or empty colors give null instead of a drawable, so callers must handle a null
		// result.
		if (colors == null || colors.length == 0) {
			return null;
		}
		return new ShapeDrawable(new ColorsShape(strokeWidth, colors));
	}
}
