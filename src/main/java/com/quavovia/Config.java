package com.quavovia;

/**
 * 框架配置
 */
public final class Config {
	/**
	 * Frame.log prints only while this is true; set it to false for a release build.
	 */
	public static boolean DEBUG = true;
}
