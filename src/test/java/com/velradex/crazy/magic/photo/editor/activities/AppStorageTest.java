package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;

import android.net.Uri;

import com.velradex.crazy.magic.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The URL shape and the table lengths that Main, Echo and Effects index with. */
@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {

    @Test
    public void eachBackgroundUrlNamesItsFileAtSplitIndexFiveAndMatchesOnlyItself() {
        String server = RuntimeEnvironment.getApplication().getString(R.string.frame_server);
        String[] urls = AppStorage.remoteBackgroundUrls;
        for (String url : urls) {
            assertTrue(url, url.startsWith(server + "/"));
            assertEquals("localhost", Uri.parse(url).getHost());
            String file = url.split("/")[5];
            assertEquals(Uri.parse(url).getLastPathSegment(), file);
            int matches = 0;
            // Main and Echo pair a downloaded file with its URL by split("/")[5].endsWith(fileName).
            for (String other : urls) if (other.split("/")[5].endsWith(file)) matches++;
            assertEquals(url, 1, matches);
        }
    }

    @Test
    public void parallelTablesHaveTheLengthsTheScreensIndexWith() {
        assertEquals(AppStorage.remoteBackgroundUrls.length, AppStorage.remoteBackgroundThumbIds.length);
        assertEquals(AppStorage.backgroundResIds.length, AppStorage.backgroundThumbIds.length);
        // entry 0 of the thumbnails is "none": overlay p is frameResIds[p - 1] / frameBackgroundIds[p - 1]
        assertEquals(AppStorage.frameThumbs.length - 1, AppStorage.frameResIds.length);
        assertEquals(AppStorage.frameIds.length - 1, AppStorage.frameBackgroundIds.length);
        assertEquals(5, AppStorage.crazyItems.length);          // Main's five reward keys
        assertEquals(24, AppStorage.mirrorEffectThumbs.length); // Echo's effects 0..23
        assertEquals(14, AppStorage.maskIds.length);            // Effects' types 0..13
    }
}
