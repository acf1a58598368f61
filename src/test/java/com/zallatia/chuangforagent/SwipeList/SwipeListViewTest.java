/*
 * Builds a SwipeListView holding one DefaultSwipeAdapter row inside a bare Robolectric activity,
 * sizes it by hand to 480 by 800, and drives it with synthetic touch drags. The test checks three
 * things. A leftward drag scrolls the row by exactly the list's right-view width, so item_right
 * comes fully into view. hiddenRight() scrolls the row back to 0. After the width is set to 0, the
 * same drag leaves the row where it is.
 */
package com.zallatia.chuangforagent.SwipeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zallatia.chuangforagent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {
    /**
     * Sends DOWN at fromX, then MOVEs at 20 px left of it, at the midpoint and at toX, each 20 ms
     * apart from a shared down time, and finally UP at toX. For 400 to 100 the x values are 400,
     * 380, 250 and 100.
     */
    private static void drag(SwipeListView listView, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {fromX, fromX - 20, (fromX + toX) / 2, toX};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], y, 0);
            listView.dispatchTouchEvent(e);
            // Each obtained event goes back to the pool once it has been dispatched.
            e.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0);
        listView.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void rowSlidesToShowItemRightAndHiddenRightClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeListView listView = new SwipeListView(activity);
        DefaultSwipeAdapter adapter = new DefaultSwipeAdapter(activity, listView);
        adapter.listData.add(new DefaultSwipeModel("1", "title", "sub", null));
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        // Measuring and laying out by hand gives the list a real size and creates its row child,
        // so getChildAt(0) and the row height can be used straight away.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);

        View row = listView.getChildAt(0);
        View itemRight = row.findViewById(R.id.item_right);
        int width = listView.getRightViewWidth();
        assertTrue(width > 0);
        drag(listView, 400, 100, row.getHeight() / 2f);

        // The 300 px drag ends with scrollX equal to the right-view width, not the drag distance.
        assertEquals(width, row.getScrollX());
        // item_right now ends at the row's right edge, fully in view.
        assertEquals(row.getWidth(), itemRight.getRight() - row.getScrollX());

        listView.hiddenRight();
        assertEquals(0, row.getScrollX());

        // Width 0 turns sliding off, even for rows built wider.
        listView.setRightViewWidth(0);
        drag(listView, 400, 100, row.getHeight() / 2f);
        assertEquals(0, row.getScrollX());
    }
}
