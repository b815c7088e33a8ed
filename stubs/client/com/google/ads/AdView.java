// Plain stand-in for the AdMob SDK's AdView: ads are not rebuilt here; Main only holds the type.
package com.google.ads;

public class AdView {
}
