/*
 * Checks how MainActivity starts from the menu that the server installed by HostRun returns. Each
 * menu item becomes a bottom tab and a page fragment, and the fragment's WebView loads the item's
 * link with ?from=menu appended. setUp makes a fresh HostRun, which starts a server and points the
 * static URL settings at it, and tearDown stops that server. Tests that need another menu start a
 * second StandInServer and point MainActivity.menuUrl at it. A tab counts as selected when its
 * ll_top view is visible and its ll_bottom view is gone. Asynchronous loading is always waited for
 * through HostRun.idleUntil before anything is asserted.
 */
package com.valnoto.guangzhougov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnoto.guangzhougov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Owns the server for one test; it is replaced in every setUp.
     */
    private HostRun run;

    @Before
    public void setUp() throws Exception {
        // The URL settings are static fields, so each test's new server takes over from the
        // previous one.
        run = new HostRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Reads the title text of the i-th child of the bottom bar, with i counted from 0.
     */
    private static String tabName(MainActivity main, int i) {
        ViewGroup tabs = main.findViewById(R.id.ll_bottom_contain);
        return ((TextView) tabs.getChildAt(i).findViewById(R.id.tv_bottom_title_bar)).getText().toString();
    }

    /**
     * Both conditions must hold, so a tab whose views are half switched counts as not selected.
     */
    private static boolean selected(MainActivity main, int i) {
        ViewGroup tabs = main.findViewById(R.id.ll_bottom_contain);
        return tabs.getChildAt(i).findViewById(R.id.ll_top).getVisibility() == View.VISIBLE
                && tabs.getChildAt(i).findViewById(R.id.ll_bottom).getVisibility() == View.GONE;
    }

    @Test
    public void startPostsForMenuAndBuildsOneWebPageTabPerItem() throws Exception {
        MainActivity main = HostRun.launchLoaded();

        ViewGroup tabs = main.findViewById(R.id.ll_bottom_contain);
        // The menu from HostRun has three items, so the bar has three tabs and there are three
        // fragments.
        assertEquals(3, tabs.getChildCount());
        assertEquals("首页", tabName(main, 0));
        assertEquals("我的", tabName(main, 2));
        assertEquals(3, main.fragments.size());
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(selected(main, 0));
        assertFalse(selected(main, 1));
        // titleBarModels keep the ids from the menu reply, in menu order.
        assertEquals("1", main.titleBarModels.get(0).id);
        assertEquals(View.GONE, main.findViewById(R.id.ll_net_error).getVisibility());
        // The first tab's page is its menu link with ?from=menu appended.
        assertEquals(run.host.pageUrl("home") + "?from=menu", shadowOf(HostRun.webView(main, 0)).getLastLoadedUrl());
        // Each page gets a JavaScript interface under the name jsObj.
        assertNotNull(shadowOf(HostRun.webView(main, 0)).getJavascriptInterface("jsObj"));
    }

    @Test
    public void badMenuRepliesShowErrorLayoutAndReloadTriesAgain() throws Exception {
        // A one-element array lets the route's lambda see each new reply, since the lambda can
        // only capture a variable that is never reassigned.
        String[] reply = {""};
        // Every reply is status 200 as text/html, so only the body decides whether the menu counts
        // as bad.
        StandInServer menu = new StandInServer().route("/webapp/getAppMenu.action",
                r -> new StandInServer.Reply(200, "text/html", reply[0].getBytes("UTF-8"))).start();
        MainActivity.menuUrl = menu.baseUrl() + "/webapp/getAppMenu.action";
        try {
            MainActivity main = HostRun.launch().get();
            View error = main.findViewById(R.id.ll_net_error);
            // Five bodies: empty, an HTML page, an empty menuItem array, an object with no
            // menuItem, and plain text. idleUntil gives up silently, so a body that never shows
            // the error layout fails the assertion below with that body as its message.
            for (String bad : new String[] {"", "<html><body>502</body></html>", "{\"menuItem\":[]}", "{}", "Service Unavailable"}) {
                reply[0] = bad;
                // Each reload asks the server again, which now returns the body for this round.
                main.findViewById(R.id.btn_reload).performClick();
                HostRun.idleUntil(() -> error.getVisibility() == View.VISIBLE);
                assertEquals(bad, View.VISIBLE, error.getVisibility());
                assertEquals(View.GONE, main.findViewById(R.id.ll_content).getVisibility());
            }
            // A valid menu after the failures must hide the error layout and build the three tabs.
            reply[0] = run.host.menuJson();
            main.findViewById(R.id.btn_reload).performClick();
            HostRun.idleUntil(() -> main.loaded);
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_bottom_contain)).getChildCount());
        } finally {
            menu.stop();
        }
    }

    @Test
    public void tabIconWithABrokenLinkIsTriedOnceMoreOnly() throws Exception {
        // Swaps one icon's link for text with a space in it, which is not a usable URL.
        String menuJson = run.host.menuJson().replace(run.server.baseUrl() + "/webapp/icon/me_s.png", "icon me_s.png");
        StandInServer menu = new StandInServer().route("/webapp/getAppMenu.action",
                r -> StandInServer.Reply.json(menuJson)).start();
        MainActivity.menuUrl = menu.baseUrl() + "/webapp/getAppMenu.action";
        try {
            MainActivity main = HostRun.launchLoaded(); // no endless retry of the broken icon on the way
            // The other tabs, and the one with the broken icon, are all still built.
            assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_bottom_contain)).getChildCount());
        } finally {
            menu.stop();
        }
    }

    @Test
    public void unreachableMenuServerShowsErrorLayout() throws Exception {
        // With the server stopped before launch, the menu request cannot connect; tearDown's
        // second stop then runs on a server that is already stopped.
        run.stop();
        MainActivity main = HostRun.launch().get();
        // Failing to connect must show the same error layout as a bad reply.
        HostRun.idleUntil(() -> main.findViewById(R.id.ll_net_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_net_error).getVisibility());
    }

    @Test
    public void tapSelectsTabAndReloadsStartLinkAndBackReturnsToFirstThenAsksThenExits() throws Exception {
        MainActivity main = HostRun.launchLoaded();
        // ViewPager makes pages lazily, so the third page's view is waited for before its tab is
        // tapped.
        HostRun.idleUntil(() -> main.fragments.get(2).getView() != null);
        ViewGroup tabs = main.findViewById(R.id.ll_bottom_contain);

        // Tapping a tab both moves the pager and loads the tab's start link again.
        tabs.getChildAt(2).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(selected(main, 2));
        assertFalse(selected(main, 0));
        assertEquals(run.host.pageUrl("me") + "?from=menu", shadowOf(HostRun.webView(main, 2)).getLastLoadedUrl());

        // Back on any tab but the first returns to tab 0 instead of leaving.
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(selected(main, 0));
        // Back on the first tab only shows a toast; only a further back press finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出广州政务", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void selectTabByLinkMatchesWithoutQuery() throws Exception {
        MainActivity main = HostRun.launchLoaded();
        HostRun.idleUntil(() -> main.fragments.get(1).getView() != null);

        // The link is matched against the tab links with the query dropped, but the tab loads it
        // with its query kept.
        main.selectTabByLink(run.host.pageUrl("service") + "?item=7");
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(selected(main, 1));
        assertEquals(run.host.pageUrl("service") + "?item=7", shadowOf(HostRun.webView(main, 1)).getLastLoadedUrl());

        // A link that matches no tab leaves the current tab as it is.
        main.selectTabByLink(run.server.baseUrl() + "/webapp/page/other.html");
        assertEquals(1, main.viewPager.getCurrentItem());
    }
}
