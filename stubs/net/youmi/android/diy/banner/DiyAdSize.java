// Stand-in for the youmi ad SDK's custom banner size (net.youmi.android.diy.banner.DiyAdSize):
// the full width of the screen, a height in dp.
package net.youmi.android.diy.banner;

public class DiyAdSize {
	public static final DiyAdSize SIZE_MATCH_SCREENx32 = new DiyAdSize(32);

	final int height;

	private DiyAdSize(int height) {
		this.height = height;
	}
}
