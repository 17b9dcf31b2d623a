/*
 * Robolectric tests of MediaSaver against the MediaStore. A save must give a Uri whose row has the
 * .jpg name, a relative path in the app's Pictures folder and IS_PENDING of 0, and the image must
 * read back at 40×30. Deleting that media must return null and remove the row. A save started with
 * an already disposed CompositeDisposable must return null and leave no row, while a live one
 * still saves.
 */
package app.stickers;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.velradex.crazy.magic.photo.editor.media.Media;

import io.reactivex.disposables.CompositeDisposable;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaSaverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A solid 40×30 bitmap, whose size is checked again on read-back.
     */
    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    @Test
    public void savesIntoPicturesFolderAndDeletesAgain() throws Exception {
        // The name has no extension; the row is expected to get ".jpg" added.
        Uri uri = MediaSaver.saveBitmap(context, picture(), "echo_1");
        assertNotNull(uri);
        ContentResolver resolver = context.getContentResolver();
        long id;
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The row id is kept to build the Media that deleteMedia receives.
            id = c.getLong(0);
            assertEquals("echo_1.jpg", c.getString(1));
            assertEquals("Pictures/CrazyMagicPhotoEditor/", c.getString(2));
            // IS_PENDING 0 means the item is finished and visible to other apps.
            assertEquals(0, c.getInt(3));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap back = BitmapFactory.decodeStream(in);
            assertEquals(40, back.getWidth());
            assertEquals(30, back.getHeight());
        }

        Media media = new Media();
        media.setUri(uri.toString());
        media.setId(id);
        assertNull(MediaSaver.deleteMedia(context, media));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // Either a null cursor or an empty one counts as deleted.
            assertTrue(c == null || c.getCount() == 0);
        }
    }

    @Test
    public void disposedSaveWritesNothing() {
        CompositeDisposable disposables = new CompositeDisposable();
        // Disposed before the call, so the save sees the container as already disposed.
        disposables.dispose();
        assertNull(MediaSaver.saveBitmapChecked(context, picture(), "mirror_1", disposables));
        // Searches all external images by display name to confirm no partial row was inserted.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"mirror_1.jpg"}, null)) {
            assertTrue("no row is left behind", c == null || c.getCount() == 0);
        }
        // The same call with a live container still saves, so the earlier null came from the
        // disposal.
        assertNotNull(MediaSaver.saveBitmapChecked(context, picture(), "mirror_2", new CompositeDisposable()));
    }
}
