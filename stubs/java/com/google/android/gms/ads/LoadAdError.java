// Stand-in for AdMob's load error (the stand-in service never fails to fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
