package com.quavovia.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes log lines to logcat and collects error reports into a file of the application.
 */
public class ErrorHandler {
	/**
	 * The file, in the application's files folder, that collectLogInfo appends to.
	 */
	public static final String LOG_FILE_NAME = "error.log";

	public static void printLog(String tag, String logInfo) {
		Log.i(tag, logInfo);
	}

	public static void printLog(String tag, String logInfo, Exception e) {
		Log.e(tag, logInfo, e);
	}

	/**
	 * Appends the time, the device, the app's package and the stack trace of e to LOG_FILE_NAME.
	 * With toLogcat the trace is printed to logcat as well.
	 */
	public static void collectLogInfo(Context context, Throwable e, boolean toLogcat) {
		if (toLogcat) {
			Log.e("ErrorHandler", "collected error", e);
		}

		PrintWriter writer = null;
		try {
			File file = new File(context.getFilesDir(), LOG_FILE_NAME);
			writer = new PrintWriter(new FileWriter(file, true));
			writer.println("time: " + new Date());
			writer.println("package: " + context.getPackageName());
			writer.println("device: " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT);
			e.printStackTrace(writer);
			writer.println();
		} catch (IOException ioe) {
			Log.e("ErrorHandler", "collectLogInfo failed", ioe);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
