/*
 * Changes how long page turns take by replacing ViewPager's private scroller with DurationScroller
 * through reflection. ViewPager's own interpolator is reused, so only the duration changes.
 * setScrollDurationFactor then scales the duration of every scroll started afterwards.
 */
package com.braviren.trueyoga.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.braviren.trueyoga.utils.Log;

import java.lang.reflect.Field;

/**
 * ViewPager whose page turns can be slowed down by a factor.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Stays null if the interpolator lookup fails, and then setScrollDurationFactor does nothing.
     */
    private DurationScroller scroller;

    public CustomViewPager(Context context) {
        super(context);
        useDurationScroller();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        useDurationScroller();
    }

    /**
     * ViewPager keeps its scroller and interpolator private, so they are swapped in by reflection.
     */
    private void useDurationScroller() {
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // The interpolator field is static, so it is read with a null target.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // If either field lookup fails, the pager keeps its own scroller and a factor has no
            // visible effect.
            Log.e(e);
        }
    }

    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    private static class DurationScroller extends Scroller {
        /**
         * A factor of 1 keeps the durations ViewPager asks for.
         */
        private double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, 600 ms with factor 2.5 becomes 1500 ms; the int cast drops any
            // fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
