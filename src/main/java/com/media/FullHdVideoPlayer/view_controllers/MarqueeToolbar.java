/*
 * Makes the toolbar's title scroll as a marquee when it is too long. Each setTitle call first lets
 * the base toolbar set the title. Until one attempt succeeds, it then reaches the base class's
 * private title view by reflection to set marquee ellipsizing. Finally it selects that view, which
 * a marquee needs before it scrolls.
 */
package com.media.FullHdVideoPlayer.view_controllers;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

public class MarqueeToolbar extends Toolbar {
    TextView titleView;
    boolean marqueeEnabled = false;
    public MarqueeToolbar(Context context) {
        super(context);
    }

    public MarqueeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false if the field is missing, cannot be read, or holds no view yet; a null view
     * ends in the caught NullPointerException.
     */
    private boolean enableMarquee() {
        try {
            // The support Toolbar keeps its title TextView in the private field "mTitleTextView"
            Field f = Toolbar.class.getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleView = (TextView) f.get(this);


            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 makes the marquee repeat indefinitely.
            titleView.setMarqueeRepeatLimit(-1);
            return true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing until enableMarquee has found the title view.
     */
    public void startMarquee() {
        if (titleView != null) {
            titleView.setSelected(true);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Runs after super.setTitle, which creates the title view. A failed lookup is retried on
        // each call until it succeeds.
        super.setTitle(resId);
        if (!marqueeEnabled) marqueeEnabled = enableMarquee();
        startMarquee();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (!marqueeEnabled) marqueeEnabled = enableMarquee();
        startMarquee();
    }
}
