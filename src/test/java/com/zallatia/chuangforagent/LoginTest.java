/*
 * Signs in through the launcher screen under Robolectric, then waits for the first sync before
 * checking which tabs the account's features give. The tabs are read from the view pager adapter's
 * page titles. A refused sign-in returns no main screen and leaves the app's toast to be checked.
 */
package com.zallatia.chuangforagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;

import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.TabPage.MyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vendorstub.VendorServer;

/** J01/J02: signing in from the launcher as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Both run before every test, so each sign-in starts from the same phone and vendor server
        // state.
        AppHost.phone();
        VendorServer.reset();
    }

    /** The main screen's first sync runs on; it must end inside this test. */
    private static MainActivity synced(MainActivity main) {
        assertNotNull(main);
        // DB_Init is read with a default of "0" and must turn "1" within 120 seconds, or the test
        // fails here.
        assertTrue(AppHost.waitUntil(() -> "1".equals(DatabaseHelper.getInstance().getSettingValueToUser("DB_Init", "0")), 120000));
        return main;
    }

    private static String tabs(MainActivity main) {
        PagerAdapter adapter = ((MyViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        StringBuilder titles = new StringBuilder();
        // Titles in pager order, joined by single spaces and trimmed.
        for (int i = 0; i < adapter.getCount(); i++) titles.append(adapter.getPageTitle(i)).append(' ');
        return titles.toString().trim();
    }

    @Test
    public void rightPasswordOpensTheTabsTheFeatureCodesAllow() {
        MainActivity main = synced(AppHost.login(AppHost.launch().get(), "zhang@DEMO", "123456"));
        assertEquals("报表 销售 库存 采购 设置", tabs(main));
    }

    @Test
    public void fewerFeatureCodesGiveFewerTabs() {
        MainActivity main = synced(AppHost.login(AppHost.launch().get(), "li@DEMO", "123456"));
        assertEquals("销售 库存 设置", tabs(main));
    }

    @Test
    public void emptyOrWrongPasswordIsRefusedWithTheAppsMessage() {
        LoginActivity login = AppHost.launch().get();
        assertNull(AppHost.login(login, "zhang@DEMO", ""));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.login(login, "zhang@DEMO", "wrong"));
        // Only checks that the message mentions 密码, not its full text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("密码"));
    }
}
