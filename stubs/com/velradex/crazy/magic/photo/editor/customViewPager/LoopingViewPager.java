// Stand-in for the looping view pager library (not served by any registry here): a ViewPager that,
// with a LoopingPagerAdapter's fake end pages, jumps from a fake page to the real one it copies
// once scrolling settles, so paging never ends; it reports list positions to an indicator.
package com.velradex.crazy.magic.photo.editor.customViewPager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adapter.LoopingPagerAdapter;

public class LoopingViewPager extends ViewPager {
    public interface IndicatorPageChangeListener {
        void onIndicatorPageChange(int position);

        void onIndicatorProgress(int position, float offset);
    }

    private IndicatorPageChangeListener indicatorListener;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LoopingPagerAdapter<?> adapter = loopingAdapter();
                if (indicatorListener == null || adapter == null || adapter.getListCount() == 0) return;
                indicatorListener.onIndicatorProgress(adapter.getListPosition(position), positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                LoopingPagerAdapter<?> adapter = loopingAdapter();
                if (indicatorListener != null && adapter != null && adapter.getListCount() > 0) {
                    indicatorListener.onIndicatorPageChange(adapter.getListPosition(position));
                }
                // A jump without scrolling (setCurrentItem(i, false)) sees no idle state change.
                if (scrollState == SCROLL_STATE_IDLE) post(LoopingViewPager.this::jumpOffFakePage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) jumpOffFakePage();
            }
        });
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        indicatorListener = listener;
    }

    /** Number of dots: the list size, fake pages not counted. */
    public int getIndicatorCount() {
        LoopingPagerAdapter<?> adapter = loopingAdapter();
        return adapter != null ? adapter.getListCount() : (getAdapter() != null ? getAdapter().getCount() : 0);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) adapter).hasFakePages()) {
            setCurrentItem(1, false);
        }
    }

    private LoopingPagerAdapter<?> loopingAdapter() {
        return getAdapter() instanceof LoopingPagerAdapter ? (LoopingPagerAdapter<?>) getAdapter() : null;
    }

    private void jumpOffFakePage() {
        LoopingPagerAdapter<?> adapter = loopingAdapter();
        if (adapter == null || !adapter.hasFakePages()) return;
        int current = getCurrentItem();
        if (current == 0) {
            setCurrentItem(adapter.getCount() - 2, false);
        } else if (current == adapter.getCount() - 1) {
            setCurrentItem(1, false);
        }
    }
}
