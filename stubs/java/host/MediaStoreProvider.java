// Stand-in for the device's media store (authority "media"), which Robolectric lacks: images and
// video rows of the external and internal volumes, kept in memory and backed by files on disk under
// Environment.getExternalStorageDirectory(); like the device's media scanner, it indexes the files
// that scan requests name. Registered by the start and the tests, never by the app.
package host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every media row in one in-memory list, where each row is tagged with its volume and kind.
 * Query, getType, openFile, update and delete all find their rows through match, which filters by
 * the uri's path segments, an optional id and at most one column equality. Insert creates the file
 * on disk and hands out increasing ids. The scan-request receiver registered in onCreate passes
 * files to scan, which inserts a row only for a path that is not listed yet.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME};
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:'([^']*)'|\\?)\\s*");

    /** Rows of every volume and kind; "volume" and "kind" say which table a row belongs to. */
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        // As on a device, a file named by a media scan request is added to the store.
        IntentFilter scanRequest = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanRequest.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, scanRequest, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** Adds a row for a file on disk that has none yet, as images or video by its name. */
    private synchronized void scan(File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (!file.isFile() || mimeType == null) return;
        for (ContentValues row : rows) {
            if (file.getAbsolutePath().equals(row.getAsString(MediaStore.MediaColumns.DATA))) return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        insert(Uri.parse("content://media/external/" + (mimeType.startsWith("video/") ? "video" : "images") + "/media"), values);
    }

    /** Rows under a uri content://media/{volume}/{images|video}/media[/id] that match the selection. */
    private synchronized List<ContentValues> match(Uri uri, String selection, String[] selectionArgs) {
        List<String> seg = uri.getPathSegments();
        List<ContentValues> found = new ArrayList<>();
        String column = null;
        String value = null;
        if (selection != null && !selection.isEmpty()) {
            Matcher m = CONDITION.matcher(selection);
            // The device's media store accepts full SQL selections, but this one accepts only a
            // single "column = 'value'" or "column = ?" condition and throws for anything else,
            // such as conditions joined by AND.
            if (!m.matches()) throw new IllegalArgumentException("Unsupported selection: " + selection);
            column = m.group(1);
            value = m.group(2) != null ? m.group(2) : selectionArgs[0];
        }
        for (ContentValues row : rows) {
            if (!row.getAsString("volume").equals(seg.get(0)) || !row.getAsString("kind").equals(seg.get(1))) continue;
            if (seg.size() > 3 && !row.getAsString(MediaStore.MediaColumns._ID).equals(seg.get(3))) continue;
            if (column != null && !value.equals(row.getAsString(column))) continue;
            found.add(row);
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        List<ContentValues> found = match(uri, selection, selectionArgs);
        if (sortOrder != null && !sortOrder.isEmpty()) {
            String[] order = sortOrder.trim().split("\\s+");
            // Only the first word is used as the sort column, and it is read as a long. So, unlike
            // the SQL ORDER BY of the device's store, this cannot sort by text columns or by
            // several keys.
            Comparator<ContentValues> byColumn = Comparator.comparing(row -> row.getAsLong(order[0]));
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> found = match(uri, null, null);
        return found.size() == 1 ? found.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
    }

    /** Adds a row and creates its file: RELATIVE_PATH/DISPLAY_NAME under the storage root (or the given DATA). */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> seg = uri.getPathSegments();
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = values.containsKey(MediaStore.MediaColumns.DATA)
                ? new File(values.getAsString(MediaStore.MediaColumns.DATA))
                : new File(new File(Environment.getExternalStorageDirectory(),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), name);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
        long id = nextId++;
        ContentValues row = new ContentValues();
        row.put("volume", seg.get(0));
        row.put("kind", seg.get(1));
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.MIME_TYPE, values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name != null ? name : file.getName());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        rows.add(row);
        return ContentUris.withAppendedId(Uri.parse("content://media/" + seg.get(0) + "/" + seg.get(1) + "/media"), id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = match(uri, null, null);
        if (found.size() != 1) throw new FileNotFoundException("No media row for " + uri);
        File file = new File(found.get(0).getAsString(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Removes the matching rows and their files. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = match(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
            rows.remove(row);
        }
        return found.size();
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = match(uri, selection, selectionArgs);
        for (ContentValues row : found) row.putAll(values);
        return found.size();
    }
}
