// Stand-in for the platform's MediaStore provider (authority "media"): audio rows on SQLite and
// the files behind them, for the external and external_primary volumes, audio/media and file
// paths. As on a device, an insert with RELATIVE_PATH and DISPLAY_NAME gets its _data under
// external storage, pending rows are left out of listings, a changed _data moves the file and a
// deleted row takes its file with it.
package com.gallanex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // One table serves every uri: the volume and media type in the path are ignored,
                // so an audio uri also lists rows inserted through any other MediaStore uri,
                // unlike the platform's per-type collections.
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, relative_path TEXT, mime_type TEXT,"
                        + " artist TEXT, duration INTEGER, _size INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, is_pending INTEGER DEFAULT 0,"
                        + " is_music INTEGER, is_ringtone INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!byId(uri)) {
            selection = TextUtils.isEmpty(selection) ? "is_pending=0" : "is_pending=0 AND (" + selection + ")";
        }
        return helper.getReadableDatabase().query("files", projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = row.getAsString("_display_name");
        String relativePath = row.getAsString("relative_path");
        if (!row.containsKey("_data") && name != null && relativePath != null) {
            row.put("_data", new File(new File(Environment.getExternalStorageDirectory(), relativePath), name).getPath());
        }
        if (name == null && row.getAsString("_data") != null) {
            row.put("_display_name", name = new File(row.getAsString("_data")).getName());
        }
        if (!row.containsKey("title") && name != null) {
            row.put("title", name.replaceFirst("\\.[^.]*$", ""));
        }
        // Only the columns given, plus the derived _data, _display_name and title, are stored:
        // date_added, _size and the rest stay null unless the caller sets them, whereas the
        // platform provider fills them itself.
        long id = helper.getWritableDatabase().insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        String target = values.getAsString("_data");
        if (target != null) {
            for (String path : paths(where, args)) {
                if (!path.equals(target)) {
                    new File(path).renameTo(new File(target));
                }
            }
        }
        return helper.getWritableDatabase().update("files", values, where, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        for (String path : paths(where, args)) {
            new File(path).delete();
        }
        return helper.getWritableDatabase().delete("files", where, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> paths = paths(where(uri, null), args(uri, null));
        if (!byId(uri) || paths.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(paths.get(0));
        if (!"r".equals(mode)) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        if (!byId(uri)) {
            return null;
        }
        try (Cursor row = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    private List<String> paths(String where, String[] args) {
        List<String> paths = new ArrayList<>();
        try (Cursor rows = helper.getReadableDatabase().query("files", new String[]{"_data"}, where, args,
                null, null, null)) {
            while (rows.moveToNext()) {
                if (rows.getString(0) != null) {
                    paths.add(rows.getString(0));
                }
            }
        }
        return paths;
    }

    private static boolean byId(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    /** The selection, narrowed to the row whose id ends the uri if it names one. */
    private static String where(Uri uri, String selection) {
        if (!byId(uri)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!byId(uri)) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }
}
