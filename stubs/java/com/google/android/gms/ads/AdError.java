// Stand-in for AdMob's ad error.
package com.google.android.gms.ads;

public class AdError {
}
