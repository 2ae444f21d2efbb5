// Stand-in for the youmi ad SDK's banner size (net.youmi.android.banner.AdSize): width and height
// in dp.
package net.youmi.android.banner;

public class AdSize {
	public static final AdSize SIZE_320x50 = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
