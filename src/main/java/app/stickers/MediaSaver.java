/*
 * Saves a bitmap as a JPEG in the shared Pictures/CrazyMagicPhotoEditor collection, and deletes
 * media rows. From API 30 it uses MediaStore relative paths; below that it writes files directly.
 * Each save inserts a row first, streams the compressed image in, updates the row and hands the
 * uri to MediaScanner. saveBitmapChecked adds a CompositeDisposable check so that a cancelled job
 * leaves nothing behind. Delete methods return an IntentSender when the system needs user consent.
 * No public method lets an Exception out; each returns null when it fails.
 */
package app.stickers;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.velradex.crazy.magic.photo.editor.MediaScanner;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class MediaSaver {

    /**
     * Deletes a media at given uri
     */
    public static IntentSender deleteMedia(Context context, Media medium) {
        // Returns null when the row is deleted and on any failure other than a recoverable
        // security error. Where SdkVersions.isAndroidROrLater holds, that error yields an
        // IntentSender the caller must launch for the user's consent before deleting again.
        try {
            context.getContentResolver().delete(Uri.parse(medium.getUri()), MediaStore.Images.Media._ID + "=?",
                    new String[]{medium.getId().toString()});
        } catch (SecurityException e) {
            if (SdkVersions.isAndroidROrLater() && e instanceof RecoverableSecurityException) {
                //user has to allow delete from external storage
                RecoverableSecurityException recSE = (RecoverableSecurityException) e;
                return recSE.getUserAction().getActionIntent().getIntentSender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one delete request covering every uri. On API 30 and up, the returned IntentSender
     * must be launched so the user can confirm, and the system then deletes. Below API 30 nothing
     * is deleted and null is returned.
     */
    public static IntentSender deleteMediaBatch(Context context, List<Media> media) {
        try {
            List<Uri> mUri = new ArrayList<>();
            for (Media mediaa : media) {
                mUri.add(Uri.parse(mediaa.getUri()));
            }
            // Same cutoff as SdkVersions.isAndroidROrLater, written here as >= R.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PendingIntent trashPendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), mUri);
                return trashPendingIntent.getIntentSender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the content uri of the saved JPEG, or null if any step fails. displayName becomes
     * the file name with '.jpg' added, and the same string is also put into the date columns.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, final String displayName) {
        try {
            ContentResolver resolver = context.getContentResolver();
            OutputStream stream = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Only a relative path is given on this branch. DIRECTORY_PICTURES is 'Pictures',
                // so RELATIVE_PATH becomes 'Pictures/CrazyMagicPhotoEditor/'.
                File directory = new File(Environment.DIRECTORY_PICTURES, "CrazyMagicPhotoEditor");
                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName + ".jpg");
                values.put(MediaStore.Images.Media.DATE_ADDED, displayName);
                values.put(MediaStore.Images.Media.DATE_TAKEN, displayName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, displayName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + File.separator);
                // IS_PENDING 1 hides the row from other apps while the bytes are written. It is
                // set back to 0 once compression is done.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                try {
                    stream = resolver.openOutputStream(uri);

                    // JPEG at quality 90 whatever the bitmap's source format, which matches the
                    // image/jpeg MIME type.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                    // Clearing values first makes the update change only IS_PENDING; the columns
                    // set at insert stay as they were.
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);

                    stream.flush();
                    stream.close();

                    new MediaScanner(context, uri.toString());

                    return uri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the stream is closed even when compress, update or
                    // flush threw.
                    closeQuietly(stream);
                }
            } else {
                // Below API 30 the public Pictures folder is written directly, so the subfolder is
                // created here when missing. The DATA column records the file's absolute path.
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CrazyMagicPhotoEditor");

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String file = displayName + ".jpg";
                File imageFile = new File(directory, file);
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATA, String.valueOf(imageFile.getAbsoluteFile()));
                values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName + ".jpg");
                values.put(MediaStore.Images.Media.DATE_ADDED, displayName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_MODIFIED, displayName);

                // The row is inserted before the file exists, then updated with the same values
                // after the bytes are written.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                try {
                    stream = new FileOutputStream(imageFile);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                    resolver.update(uri, values, null, null);

                    stream.flush();
                    stream.close();

                    new MediaScanner(context, uri.toString());

                    return uri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(stream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as saveBitmap, with the same API 30 cutoff through SdkVersions, but returns null
     * without compressing, and removes the row it inserted, when disposables is already disposed.
     */
    public static Uri saveBitmapChecked(Context context, Bitmap bitmap, final String displayName, final CompositeDisposable disposables) {
        // The version split, column values and return rules match saveBitmap; only the disposal
        // check differs.
        try {
            ContentResolver resolver = context.getContentResolver();
            OutputStream stream = null;

            if (SdkVersions.isAndroidROrLater()) {
                File directory = new File(Environment.DIRECTORY_PICTURES, "CrazyMagicPhotoEditor");
                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName + ".jpg");
                values.put(MediaStore.Images.Media.DATE_ADDED, displayName);
                values.put(MediaStore.Images.Media.DATE_TAKEN, displayName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, displayName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + File.separator);
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                try {
                    stream = resolver.openOutputStream(uri);

                    // Disposal is checked once, after the stream opens and before compression. If
                    // disposal happens during compression, it is not noticed and the save
                    // completes.
                    if (!disposables.isDisposed()) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                        values.clear();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(uri, values, null, null);

                        stream.flush();
                        stream.close();

                        new MediaScanner(context, uri.toString());

                        return uri;
                    } else {
                        // The stream is closed before the row is deleted, so no open handle
                        // remains on the removed entry.
                        stream.flush();
                        stream.close();
                        resolver.delete(uri, null, null);

                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(stream);
                }
            } else {
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CrazyMagicPhotoEditor");

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String file = displayName + ".jpg";
                File imageFile = new File(directory, file);
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATA, String.valueOf(imageFile.getAbsoluteFile()));
                values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName + ".jpg");
                values.put(MediaStore.Images.Media.DATE_ADDED, displayName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_MODIFIED, displayName);

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                try {
                    stream = new FileOutputStream(imageFile);

                    if (!disposables.isDisposed()) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                        resolver.update(uri, values, null, null);

                        stream.flush();
                        stream.close();

                        new MediaScanner(context, uri.toString());

                        return uri;
                    } else {
                        stream.flush();
                        stream.close();
                        resolver.delete(uri, null, null);
                        // Below API 30 the bytes go to a file this method opened itself, so that
                        // file is deleted as well as the row.
                        imageFile.delete();

                        return null;
                    }
                }  catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(stream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts null for the case where the stream was never opened. It logs a close failure rather
     * than throwing, so the finally block cannot replace the method's result.
     */
    private static void closeQuietly(OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
