/*
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks. It answers
 * the app's three queries, images, video and files, from the files of one folder with the columns
 * _data, title, mime_type (from MimeTypeMap) and date_added, honouring the projection, a "column=?"
 * selection and a "column DESC" order.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final List<String> COLUMNS = Arrays.asList("_data", "title", "mime_type", "date_added");
    private final File folder;

    private MediaProvider(File folder) {
        this.folder = folder;
    }

    /** Serves the files of folder to the app's MediaStore queries from now on. */
    public static void serve(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        MediaProvider provider = new MediaProvider(folder);
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", provider);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/images/media, .../video/media or .../file
        String collection = uri.getPathSegments().get(1);
        List<Object[]> rows = new ArrayList<>();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            Object[] row = {file.getPath(), dot < 0 ? name : name.substring(0, dot), mime, file.lastModified() / 1000};
            // Unlike MediaStore, which runs any SQL selection, this stub reads only the column
            // name before the first '=' and keeps a row only when selectionArgs[0] equals that
            // column's value.
            if (file.isDirectory()
                    || collection.equals("images") && (mime == null || !mime.startsWith("image/"))
                    || collection.equals("video") && (mime == null || !mime.startsWith("video/"))
                    || selection != null && !selectionArgs[0].equals(row[COLUMNS.indexOf(selection.split("=")[0].trim())])) {
                continue;
            }
            rows.add(row);
        }
        if (sortOrder != null) {
            int column = COLUMNS.indexOf(sortOrder.split(" ")[0]);
            Comparator<Object[]> order = Comparator.comparing(row -> String.valueOf(row[column]));
            if (column == COLUMNS.indexOf("date_added")) {
                order = Comparator.comparingLong(row -> (Long) row[column]);
            }
            // Only one sort column is used, with DESC or the default ascending order; MediaStore
            // accepts any SQL ORDER BY.
            rows.sort(sortOrder.toUpperCase().endsWith(" DESC") ? order.reversed() : order);
        }
        String[] names = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        MatrixCursor cursor = new MatrixCursor(names);
        for (Object[] row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row[COLUMNS.indexOf(names[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * getType, insert, delete and update change nothing here and return null or 0, unlike
     * MediaStore.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
