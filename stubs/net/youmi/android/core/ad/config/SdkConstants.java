// Stand-in for the youmi SDK's constants (net.youmi.android.core.ad.config.SdkConstants): the
// suffix of the earned-points notification's title.
package net.youmi.android.core.ad.config;

public class SdkConstants {

	public static String getTitleSuffix() {
		return " - 积分";
	}
}
