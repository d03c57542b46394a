/* Stand-in for the wearable support library's DotsPageIndicator: the dots under a GridViewPager. */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {
    private GridViewPager pager;
    private boolean fade = true;

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only keeps the pager; this stub draws no dots.
     */
    public void setPager(GridViewPager pager) {
        this.pager = pager;
    }

    public void setDotFadeWhenIdle(boolean fade) {
        this.fade = fade;
    }
}
