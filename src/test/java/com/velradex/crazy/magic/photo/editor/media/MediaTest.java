package com.velradex.crazy.magic.photo.editor.media;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share and creations screens pass Media lists in intents and find the returned ones again with indexOf/remove. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void mediaThroughAParcelEqualsTheOriginalAndIsFoundInTheList() {
        ArrayList<Media> list = new ArrayList<>(Arrays.asList(media("content://media/external/images/media/1", "a.jpg", 1L),
                media("content://media/external/images/media/2", "b.jpg", 2L), media("content://x/3", null, null)));
        Intent intent = new Intent().putParcelableArrayListExtra("deleted_list", list);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ArrayList<Media> back = Intent.CREATOR.createFromParcel(parcel).getParcelableArrayListExtra("deleted_list");
        parcel.recycle();

        for (int i = 0; i < list.size(); i++) {
            assertNotSame(list.get(i), back.get(i));
            assertEquals(i, list.indexOf(back.get(i)));
            assertEquals(list.get(i).hashCode(), back.get(i).hashCode());
        }
        assertNotEquals(media("content://media/external/images/media/1", "a.jpg", 9L), list.get(0));
    }

    private static Media media(String uri, String name, Long id) {
        Media m = new Media();
        m.setUri(uri);
        m.setName(name);
        if (id != null) m.setId(id);
        return m;
    }
}
