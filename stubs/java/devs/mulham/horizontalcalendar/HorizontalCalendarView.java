// Stand-in for the Horizontal Calendar library's view (devs.mulham.horizontalcalendar), which no
// registry serves: a horizontally scrolling strip of day cells, filled by HorizontalCalendar.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalCalendarView extends HorizontalScrollView {

    private final LinearLayout strip;
    private int cellsOnScreen = 5;

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    void setCells(View[] cells, int numberOnScreen) {
        cellsOnScreen = Math.max(1, numberOnScreen);
        strip.removeAllViews();
        int width = cellWidth(getWidth());
        for (View cell : cells) {
            strip.addView(cell, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    void scrollToCell(final View cell) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(cell.getLeft() - (getWidth() - cell.getWidth()) / 2, 0);
            }
        });
    }

    // Before the first layout the screen width stands in for the view's own width.
    private int cellWidth(int viewWidth) {
        int width = viewWidth > 0 ? viewWidth : getResources().getDisplayMetrics().widthPixels;
        return width / cellsOnScreen;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = cellWidth(w);
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < strip.getChildCount(); i++) {
                    strip.getChildAt(i).getLayoutParams().width = width;
                }
                strip.requestLayout();
            }
        });
    }
}
