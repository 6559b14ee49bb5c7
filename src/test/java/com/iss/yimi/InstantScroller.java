package com.iss.yimi;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's scroller: a scroll ends at its final position at once. Robolectric's clock stands
 * still while the main looper runs, so an animation that posts itself again until its time is up
 * (a gallery's fling) would otherwise never end. Set for every test in robolectric.properties.
 */
@Implements(Scroller.class)
public class InstantScroller {

    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        if (real.isFinished()) {
            return false;
        }
        real.abortAnimation();
        return true;
    }
}
