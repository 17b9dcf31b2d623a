package com.velradex.crazy.magic.photo.editor.customViewPager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.MyShareActivity;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share screen's pager: the fake end pages show the list's other end, and landing on one jumps to the real page. */
@RunWith(RobolectricTestRunner.class)
public class LoopingViewPagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fakePagesMapBackToListPositions() {
        MyShareActivity.ShareAdapter adapter = new MyShareActivity.ShareAdapter(activity, mediaList(3), true);
        assertEquals(5, adapter.getCount());
        int[] pageToImage = {3, 1, 2, 3, 1};
        for (int page = 0; page < pageToImage.length; page++) {
            View item = (View) adapter.instantiateItem(new LoopingViewPager(activity), page);
            assertEquals("page " + page, "Saved image " + pageToImage[page], item.findViewById(R.id.preview_image).getContentDescription());
        }

        LoopingViewPager pager = new LoopingViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getIndicatorCount());
        List<Integer> indicator = new ArrayList<>();
        pager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override public void onIndicatorPageChange(int position) { indicator.add(position); }
            @Override public void onIndicatorProgress(int position, float offset) { }
        });
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[2, 2, 0, 0]", indicator.toString());

        MyShareActivity.ShareAdapter single = new MyShareActivity.ShareAdapter(activity, mediaList(1), true);
        pager.setAdapter(single);
        assertEquals(1, single.getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    private static ArrayList<Media> mediaList(int n) {
        ArrayList<Media> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            Media m = new Media();
            m.setUri("file:///nonexistent/saved_" + i + ".jpg");
            list.add(m);
        }
        return list;
    }
}
