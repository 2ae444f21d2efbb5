// Stand-in for a second ad network's banner view (com.phkg.b.BannerView). The app only declares
// fields of this type and never makes one, so it has no members; nothing is fetched.
package com.phkg.b;

public class BannerView {
}
