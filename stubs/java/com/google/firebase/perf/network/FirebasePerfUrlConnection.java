// Stand-in for Firebase Performance's FirebasePerfUrlConnection: the monitoring service is not
// here, so a connection is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
