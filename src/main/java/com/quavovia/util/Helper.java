package com.quavovia.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;

import org.w3c.dom.Node;

/**
 * Common helper functions of the frame
 */
public class Helper {
	/**
	 * The date and time shown on every list row, e.g. 2015-03-08 09:05.
	 */
	public static final SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Any text with at least one character counts as valid.
	 */
	public static boolean isValidString(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * Null and empty both count as invalid.
	 */
	public static boolean isInvalid(String str) {
		return !isValidString(str);
	}

	/**
	 * Hides the soft keyboard from the view that has the focus in the activity, if any.
	 */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The text an XML element holds, e.g. "name" for <retColume>name</retColume>, trimmed; null
	 * when it holds no text.
	 */
	public static String getNodeValue(Node node) {
		Node child = node.getFirstChild();
		return child == null ? null : child.getNodeValue().trim();
	}
}
