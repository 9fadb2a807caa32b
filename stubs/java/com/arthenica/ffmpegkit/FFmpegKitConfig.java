// Stand-in for FFmpegKit's FFmpegKitConfig: the paths ffmpeg reads and writes for a uri.
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FFmpegKitConfig {
    /** A path ffmpeg can read for the uri. */
    public static String getSafParameterForRead(Context context, Uri uri) {
        return path(context, uri);
    }

    /** A path ffmpeg can write for the uri. */
    public static String getSafParameterForWrite(Context context, Uri uri) {
        return path(context, uri);
    }

    /** File uris give their path; content uris the file behind them (their _data column). */
    private static String path(Context context, Uri uri) {
        // A file path here; FFmpegKit gives a saf: descriptor name.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
