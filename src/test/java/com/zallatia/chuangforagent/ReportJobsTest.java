/*
 * Drives the report screens from the signed-in main screen and checks what their charts and lists
 * show once the server's data arrives. Each test opens a menu entry and polls with
 * AppHost.waitUntil until the chart or list fills, then checks its counts. The profit tests then
 * find the first bar group with a sale and double-tap it on the drawn chart. They expect the
 * opened detail screen's pie list and profit text to fill in. The daily test also switches on a
 * hidden column in the settings dialog and checks both the stored setting and the added data set.
 */
package com.zallatia.chuangforagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.zallatia.chuangforagent.Common.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** J48–J51 and J61: the report tab's charts and totals, as a salesman holding 8601 opens them. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * True only when data is loaded, holds a set, and that first set has an entry; getData() is
     * null until the server answers, so the null check must come first.
     */
    private static boolean hasData(Chart<?> chart) {
        return chart.getData() != null && chart.getData().getDataSetCount() > 0
                && chart.getData().getDataSetByIndex(0).getEntryCount() > 0;
    }

    /** The first bar group (0 = the latest day or month) where the server's aggregates gave a sale. */
    private static int firstWithSales(Chart<?> chart) {
        // Only the set labelled 出货交易 is searched; the X of its first entry with a positive Y, cast
        // to int, is the group index doubleTap matches, e.g. Y values 0, 0, 120 at X 0, 1, 2 give
        // 2.
        for (Object set : chart.getData().getDataSets()) {
            IDataSet<?> bars = (IDataSet<?>) set;
            if (!"出货交易".equals(bars.getLabel())) continue;
            for (int i = 0; i < bars.getEntryCount(); i++) if (bars.getEntryForIndex(i).getY() > 0) return (int) bars.getEntryForIndex(i).getX();
        }
        // Reached when no set carries that label or every value in it is zero or below.
        throw new AssertionError("no sales in the chart");
    }

    /** Double-taps the bar group of the given index; returns the screen it opens. */
    private static Activity doubleTap(Activity screen, HorizontalBarChart chart, int index) {
        // The screen has been drawn before a user taps it.
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // Bar groups of a horizontal chart stack along y, so the probe walks down the horizontal
        // centre line in 2-pixel steps until a point maps to the wanted group.
        float x = chart.getWidth() / 2f;
        for (float y = 0; y < chart.getHeight(); y += 2) {
            Highlight h = chart.getHighlightByTouchPoint(x, y);
            // Touch points over empty space give no highlight, so the entry is looked up only when
            // one exists.
            Entry e = h == null ? null : chart.getBarData().getEntryForHighlight(h);
            if (e == null || (int) e.getX() != index) continue;
            // Two down/up pairs at the same point, 100 ms apart with each up 50 ms after its down,
            // make the double tap the chart listens for.
            long t = SystemClock.uptimeMillis();
            for (int tap = 0; tap < 2; tap++, t += 100) {
                chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
            // The opened screen must carry the tapped group's index as "value"; the -1 default
            // makes a missing extra fail the assert.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertNotNull("no screen opened", next);
            assertEquals(index, next.getIntExtra("value", -1));
            return AppHost.start(next);
        }
        // No point on the centre line hit that group.
        throw new AssertionError("no bar group " + index);
    }

    private static void assertPies(Activity sub) {
        // The detail screen loads on its own, so this waits up to 20 s for pie rows and non-empty
        // profit text.
        ListView pies = sub.findViewById(R.id.listView);
        assertTrue(AppHost.waitUntil(() -> pies.getAdapter().getCount() > 0
                && ((TextView) sub.findViewById(R.id.tvProfit)).getText().length() > 0, 20000));
    }

    @Test
    public void dailyProfitChartsThirtyDaysStoresTheToggledSeriesAndOpensADay() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity profit = AppHost.openMenu(main, "日盈利分析");
        HorizontalBarChart chart = profit.findViewById(R.id.barChart);
        assertTrue(AppHost.waitUntil(() -> hasData(chart), 20000));
        // The daily chart's first set holds one entry per day.
        assertEquals(30, chart.getData().getDataSetByIndex(0).getEntryCount());

        AppHost.click(profit.findViewById(R.id.btSetting));
        AlertDialog columns = AppHost.dialog();
        shadowOf(columns).clickOnItem(2); // 出货成本, hidden by default, on
        AppHost.ok(columns);
        // The choice is stored per agency as "1"; "0" is the default when no value is stored.
        assertEquals("1", DatabaseHelper.getInstance().getSettingValueToAgency("Profit_ShowSellCost", "0"));
        // Once the chart redraws, six sets are shown, the sell-cost series now among them.
        assertTrue(AppHost.waitUntil(() -> hasData(chart) && chart.getData().getDataSetCount() == 6, 20000));

        assertPies(doubleTap(profit, chart, firstWithSales(chart)));
    }

    @Test
    public void monthlyProfitChartsSixMonthsAndOpensAMonth() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity profit = AppHost.openMenu(main, "月盈利分析");
        HorizontalBarChart chart = profit.findViewById(R.id.barChart);
        assertTrue(AppHost.waitUntil(() -> hasData(chart), 20000));
        // The monthly chart holds one entry per month.
        assertEquals(6, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertPies(doubleTap(profit, chart, firstWithSales(chart)));
    }

    @Test
    public void visitsAndArrearsShowTheNewClientLineAndThePies() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        Activity screen = AppHost.openMenu(main, "拜访与欠款");
        ListView charts = screen.findViewById(R.id.listView);
        // The adapter stays null until the screen's data arrives, hence the null check before
        // counting three chart rows.
        assertTrue(AppHost.waitUntil(() -> charts.getAdapter() != null && charts.getAdapter().getCount() == 3, 20000));
    }

    @Test
    public void todaysTotalsListEachSalesmanAndOpenHisClients() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        AppHost.checkIn(AppHost.openMenu(main, "销售交易"), null); // today's first visit reaches the server
        // Waits until exactly one Visit row for the app's current visit ID is marked IsUpIn = '1',
        // so the server knows of today's visit before the totals are asked for.
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows("Visit", "IsUpIn = '1' and WVisID = '" + main.getApp().getVisitID() + "'") == 1, 20000));
        Activity totals = AppHost.openMenu(main, "今日交易合计");
        ListView users = totals.findViewById(R.id.listview);
        // Only the signed-in salesman has a row today.
        assertTrue(AppHost.waitUntil(() -> users.getAdapter().getCount() == 1, 20000));
        AppHost.clickItem(users, 0);
        Intent next = shadowOf(totals).getNextStartedActivity();
        assertNotNull(next);
        Activity sub = AppHost.start(next);
        // The client totals title carries the salesman's name in brackets.
        assertEquals("客户合计[张伟]", ((TextView) sub.findViewById(R.id.title)).getText().toString());
        TextView should = sub.findViewById(R.id.tvShouldAmount);
        // The salesman's should-receive amount shows "0".
        assertTrue(AppHost.waitUntil(() -> should.getText().toString().equals("0"), 20000));
    }
}
