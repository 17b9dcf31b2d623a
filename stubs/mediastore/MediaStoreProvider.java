// Stand-in for Android's MediaStore provider (authority "media", images only) for the Robolectric
// host, whose own fake gives bucket_display_name "Pictures" for RELATIVE_PATH
// "Pictures/CrazyMagicPhotoEditor/". It keeps Android's rules: a row's file lies at
// <root>/<RELATIVE_PATH><DISPLAY_NAME> (root = the app's files dir + "/media"; RELATIVE_PATH
// defaults to "Pictures/"), or at a given DATA path; the bucket is the file's own folder; pending
// rows (IS_PENDING=1) are left out of list queries; names are made unique with " (n)"; only image
// MIME types are accepted. Rows live in an in-memory SQLite table. Not declared in the manifest
// (a device has the real one): tests and the start harness register it with Robolectric.setupContentProvider.
package mediastore;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps each row and its file in step: insert, update and delete change the SQLite table and the
 * files under root together, and update renames or moves the file when DISPLAY_NAME or
 * RELATIVE_PATH changes, choosing a free " (n)" name if the target is taken on disk or by another
 * row. openFile and getType read a single row by its id, and call answers only
 * createDeleteRequest. Unlike the real provider, it reads no image content, so width, height,
 * orientation and date taken stay empty unless the caller sets them.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> IMAGE_TYPES = Arrays.asList(
            "image/jpeg", "image/png", "image/webp", "image/gif", "image/bmp", "image/heic", "image/heif");
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int IMAGES = 1, IMAGE_ID = 2;

    static {
        // The volume segment may be any name here, where Android accepts only volumes it knows,
        // such as "external", and refuses others.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID);
    }

    private SQLiteDatabase db;
    private File root;

    @Override
    public boolean onCreate() {
        root = new File(getContext().getFilesDir(), "media");
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, relative_path TEXT, bucket_display_name TEXT, bucket_id INTEGER,"
                + " is_pending INTEGER DEFAULT 0, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != IMAGES) throw new IllegalArgumentException("Unsupported URI " + uri);
        ContentValues v = new ContentValues(values);
        // A missing MIME_TYPE stays null in this stub, whereas Android works one out from the
        // display name's extension.
        String mime = v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (mime != null && !IMAGE_TYPES.contains(mime)) throw new IllegalArgumentException("Unsupported MIME type " + mime);
        String data = v.getAsString(MediaStore.MediaColumns.DATA);
        File file;
        if (data != null) {
            file = new File(data);
        } else {
            String name = v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            String dir = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (TextUtils.isEmpty(name)) name = String.valueOf(System.currentTimeMillis());
            if (TextUtils.isEmpty(dir)) dir = Environment.DIRECTORY_PICTURES + "/";
            file = uniqueFile(new File(root, dir), name);
        }
        describe(v, file);
        long now = System.currentTimeMillis() / 1000;
        if (!v.containsKey(MediaStore.MediaColumns.DATE_ADDED)) v.put(MediaStore.MediaColumns.DATE_ADDED, now);
        if (!v.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) v.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        long id = db.insert("images", null, v);
        if (id < 0) return null;
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    /** Fills the columns that follow from the file: DATA, name, title, RELATIVE_PATH, bucket. */
    private void describe(ContentValues v, File file) {
        File folder = file.getParentFile();
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        String name = file.getName();
        v.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        String folderPath = folder.getAbsolutePath();
        String rootPath = root.getAbsolutePath();
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath.startsWith(rootPath + "/")
                ? folderPath.substring(rootPath.length() + 1) + "/" : null);
        v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
        v.put(MediaStore.MediaColumns.BUCKET_ID, folderPath.toLowerCase().hashCode());
        if (file.exists()) v.put(MediaStore.MediaColumns.SIZE, file.length());
    }

    private File uniqueFile(File folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int n = 1; file.exists() || isTaken(file); n++) file = new File(folder, base + " (" + n + ")" + ext);
        return file;
    }

    private boolean isTaken(File file) {
        try (Cursor c = db.query("images", new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) return null;
        // A list leaves out pending rows, as Android does by default; a single row is always found.
        String where = match == IMAGE_ID ? "_id=" + ContentUris.parseId(uri) : "is_pending=0";
        if (!TextUtils.isEmpty(selection)) where += " AND (" + selection + ")";
        Cursor c = db.query("images", projection, where, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor c = query(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues(values);
                File file = new File(c.getString(1));
                String name = v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
                String dir = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
                if (name != null || dir != null) {
                    // A new name or folder moves the file.
                    File moved = new File(dir != null ? new File(root, dir) : file.getParentFile(), name != null ? name : file.getName());
                    if (!moved.equals(file)) {
                        moved = uniqueFile(moved.getParentFile(), moved.getName());
                        moved.getParentFile().mkdirs();
                        if (file.exists()) file.renameTo(moved);
                        file = moved;
                    }
                }
                describe(v, file);
                count += db.update("images", v, "_id=" + c.getLong(0), null);
            }
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor c = query(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                new File(c.getString(1)).delete();
                count += db.delete("images", "_id=" + c.getLong(0), null);
            }
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != IMAGE_ID) throw new FileNotFoundException("No item " + uri);
        String data;
        try (Cursor c = db.query("images", new String[]{"_data"}, "_id=" + ContentUris.parseId(uri), null, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException("No item " + uri);
            data = c.getString(0);
        }
        File file = new File(data);
        if (!mode.equals("r")) file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        if (MATCHER.match(uri) == IMAGES) return "vnd.android.cursor.dir/image";
        try (Cursor c = db.query("images", new String[]{"mime_type"}, "_id=" + ContentUris.parseId(uri), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** MediaStore.createDeleteRequest: a PendingIntent for the system's "allow deleting?" screen (the host plays it). */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) return super.call(method, arg, extras);
        Intent ask = new Intent("android.provider.action.DELETE_REQUEST").putExtras(extras);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, ask, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
