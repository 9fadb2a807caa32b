// Stand-in for AdMob's initialization status: the stand-in service is always ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
