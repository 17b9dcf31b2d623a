/*
 * Runs under Robolectric with native graphics, so the JPEGs that TestSupport writes decode at
 * their real sizes. The first test checks that scaling keeps the aspect ratio, that small images
 * are not enlarged, and that non-images give null. The second rewrites the EXIF orientation tag in
 * place and checks each mapping to degrees.
 */
package app.stickers;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Point;

import androidx.exifinterface.media.ExifInterface;

import com.velradex.crazy.magic.photo.editor.TestSupport;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The decode cap the editors set (maxSize 400 for segmentation, 800 otherwise) and the EXIF rotation they apply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decodeAndBoundsKeepTheLongerSideWithinMaxSize() throws Exception {
        File big = TestSupport.pictureFile(tmp.newFile("big.jpg"), 2000, 1000);
        // With no cap given, the longer side goes to 800: 2000×1000 becomes 800×400, keeping the
        // 2:1 ratio.
        assertSize(800, 400, BitmapLoader.load(big.getPath()));
        assertSize(400, 200, BitmapLoader.load(big.getPath(), 400));
        // The bounds use the same scaling as a Point: cap 300 gives 300×150.
        assertEquals(new Point(300, 150), BitmapLoader.getBounds(big, 300));

        File small = TestSupport.pictureFile(tmp.newFile("small.jpg"), 120, 90);
        // Below the cap the image keeps its size; it is never scaled up.
        assertSize(120, 90, BitmapLoader.load(small.getPath(), 400));
        assertEquals(new Point(120, 90), BitmapLoader.getBounds(small, 400));

        File text = tmp.newFile("notes.jpg");
        try (FileWriter w = new FileWriter(text)) {
            w.write("not a picture");
        }
        // Text with a .jpg name still yields null from both calls.
        assertNull(BitmapLoader.load(text.getPath()));
        assertNull(BitmapLoader.getBounds(text, 400));
    }

    @Test
    public void orientationIsReadFromTheExifTag() throws Exception {
        File photo = TestSupport.pictureFile(tmp.newFile("photo.jpg"), 64, 48);
        // A fresh picture with no orientation tag reads as 0.
        assertEquals(0, BitmapLoader.getOrientation(photo.getPath()));
        int[][] tagToDegrees = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_NORMAL, 0}};
        for (int[] pair : tagToDegrees) {
            // A new ExifInterface on each pass reads the file as last saved.
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(pair[0]));
            exif.saveAttributes();
            assertEquals(pair[1], BitmapLoader.getOrientation(photo.getPath()));
        }
        // A missing file reads as 0 rather than throwing.
        assertEquals(0, BitmapLoader.getOrientation(new File(tmp.getRoot(), "missing.jpg").getPath()));
    }

    private static void assertSize(int w, int h, Bitmap b) {
        assertNotNull(b);
        // Compared as a "WxH" string so a failure shows both dimensions at once.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }
}
