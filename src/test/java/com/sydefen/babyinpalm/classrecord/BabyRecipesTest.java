/*
 * Drives the baby recipes page under Robolectric against a back end that is started once for the
 * class. Each test gets a fresh Pages helper, logs in a seeded user by phone, opens the page from
 * the main screen's entry and reads its views. The first tab is the meal feed, reached through
 * Pages.feed. The second tab is the weekly menu, whose pager holds one ListView per weekday,
 * Sunday first, each with a header row followed by the meals. Screens opened in a test are closed
 * after it, newest first, and some tests hold the server's monitor so an answer arrives after the
 * page's next step.
 */
package com.sydefen.babyinpalm.classrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.babyrecipes.activity.BabyRecipesActivity;
import com.sydefen.babyinpalm.babyrecipes.dao.BabyRepiesDao;
import com.sydefen.babyinpalm.babyrecipes.fragment.BabyRecipesFragment;
import com.sydefen.babyinpalm.babyrecipes.util.BabyRecipesUtil;
import com.sydefen.babyinpalm.class_record.activity.ClassRecordMainActivity;
import com.sydefen.babyinpalm.class_record.fragment.ClassRecordDataFragment;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Job 2: the baby recipes page (BabyRecipesActivity): the meal feed and the week's menu per day. */
@RunWith(RobolectricTestRunner.class)
public class BabyRecipesTest {
    /**
     * Shared by all tests of the class; started before the first test and stopped after the last.
     */
    private static SchoolServer server;
    private Pages pages;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        pages = new Pages();
    }

    @After
    public void leave() {
        // Closes this test's screens, so the next test starts with no page open.
        pages.closeAll();
    }

    /**
     * Throws ClassCastException if the id names another kind of view, and NullPointerException if
     * no view under root has it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The menu page, once a week has come. */
    private static View menu(BabyRecipesActivity page) throws Exception {
        ((TabLayout) page.findViewById(R.id.class_record_tablayout)).getTabAt(1).select();
        // The menu fragment is found by class among the page's fragments; has_value turns visible
        // only once the week's menu has come, which is what the wait checks.
        View view = Pages.fragment(page, BabyRecipesFragment.class).getView();
        Backend.waitFor(() -> view.findViewById(R.id.has_value).getVisibility() == View.VISIBLE);
        return view;
    }

    /** The list of the day shown by the menu's pager (its header, then the meals). */
    private static ListView shownDay(View menu) {
        ViewPager pager = (ViewPager) menu.findViewById(R.id.br_viewpager);
        String date = String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The pager's children are the day lists it has created, not necessarily in title order,
        // so each one is matched by its header rather than by its index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView day = (ListView) pager.getChildAt(i);
            View header = day.getAdapter().getView(0, null, day);
            // A plain day's title equals the header's weekday with 星期 removed, but today's title
            // is 今, so then the header's date must equal today's in yyyy-MM-dd; the condition
            // groups as A || (B && C), since && binds tighter.
            if (text(header, R.id.babyrepies_week).replace("星期", "").equals(date)
                    || "今".equals(date) && text(header, R.id.babyrepies_date).equals(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))) {
                return day;
            }
        }
        // Reached when no created child's header matches the current page's title.
        throw new AssertionError("no page for " + date);
    }

    /**
     * Position 0 of the day's adapter is the header, so meal 0 (breakfast) is at position 1 and
     * meal 4 (dinner) at position 5.
     */
    private static View meal(ListView day, int meal) {
        return day.getAdapter().getView(meal + 1, null, day);
    }

    /**
     * Parent 13800000001 sees the feed with every seeded meal, m1 first, and no add button; the
     * menu opens on today's page, lists today's five meals, and moves to another day when that
     * day's tab is tapped.
     */
    @Test
    public void parentReadsTheMealFeedAndThisWeeksMenuFromToday() throws Exception {
        Pages.login("13800000001");
        BabyRecipesActivity page = pages.open(R.id.main_entry_baby_recipes, BabyRecipesActivity.class);
        ClassRecordDataFragment feed = Pages.feed(page, server.store.meals.size());
        assertEquals("m1", feed.mList.get(0).getId());
        assertEquals(View.GONE, page.findViewById(R.id.class_record_add).getVisibility());

        View menu = menu(page);
        // Calendar counts Sunday as 1, so subtracting one gives the pager index with Sunday at 0:
        // on a Wednesday (4) it is 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(today, ((ViewPager) menu.findViewById(R.id.br_viewpager)).getCurrentItem());
        TabLayout tabs = (TabLayout) menu.findViewById(R.id.br_tablayout);
        assertEquals(7, tabs.getTabCount());
        assertEquals("今", text(tabs.getTabAt(today).getCustomView(), R.id.cut_tv));
        ListView day = shownDay(menu);
        // The expected meals come from the store's week-0 recipe, whose entry for today holds five
        // meals joined by semicolons, breakfast first and dinner last.
        String[] meals = Store.first(server.store.recipes, r -> r.week == 0).days.get(today).split(";");
        // One less than the adapter's count leaves out the header row.
        assertEquals(5, day.getAdapter().getCount() - 1);
        assertEquals("早餐", text(meal(day, 0), R.id.repies_title));
        assertEquals(meals[0], text(meal(day, 0), R.id.repies_content));
        assertEquals("晚餐", text(meal(day, 4), R.id.repies_title));
        assertEquals(meals[4], text(meal(day, 4), R.id.repies_content));

        // Index 1 is Monday; when today is Monday, Tuesday (2) is taken instead, so the tapped tab
        // always differs from the current one.
        tabs.getTabAt(today == 1 ? 2 : 1).select(); // another day's tab shows that day
        // Idling the main looper lets the tab's selection move the pager before the index is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(today == 1 ? 2 : 1, ((ViewPager) menu.findViewById(R.id.br_viewpager)).getCurrentItem());
    }

    /**
     * User 13800000006 steps back a week: page 0 must be titled 日 and show last week's Sunday, and
     * no page may be titled 今; next week has no menu.
     */
    @Test
    public void lastWeekHasItsMenuAndNextWeekNone() throws Exception {
        Pages.login("13800000006");
        BabyRecipesActivity page = pages.open(R.id.main_entry_baby_recipes, BabyRecipesActivity.class);
        View menu = menu(page);
        menu.findViewById(R.id.lastweek).performClick();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.br_viewpager);
        // Seven days back, then moved to Sunday within that week as Calendar reckons it; with
        // weeks that start on Sunday and a Wednesday today, this is the Sunday ten days back.
        Calendar sunday = Calendar.getInstance();
        sunday.add(Calendar.DAY_OF_YEAR, -7);
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String first = new SimpleDateFormat("yyyy-MM-dd").format(sunday.getTime());
        // The wait ends only once both page 0's title and its header date show last week.
        Backend.waitFor(() -> "日".equals(String.valueOf(pager.getAdapter().getPageTitle(0)))
                && first.equals(text(((ListView) pager.getChildAt(0)).getAdapter().getView(0, null, pager), R.id.babyrepies_date)));
        for (int i = 0; i < 7; i++) {
            assertNotEquals("今", String.valueOf(pager.getAdapter().getPageTitle(i)));
        }

        menu.findViewById(R.id.nextweek).performClick();
        // Next week has no recipes: the empty view reads 食谱未安排 and has_value is hidden.
        Backend.waitFor(() -> "食谱未安排".equals(text(menu, R.id.empty_view)));
        assertEquals(View.GONE, menu.findViewById(R.id.has_value).getVisibility());
    }

    /**
     * The page goes to last week and straight back to this week while the server's lock is held,
     * so last week's answer may arrive after this week is on screen, and it must not replace this
     * week.
     */
    @Test
    public void lastWeekComingLateDoesNotReplaceThisWeekChosenAfterIt() throws Exception {
        Pages.login("13800000001");
        View menu = menu(pages.open(R.id.main_entry_baby_recipes, BabyRecipesActivity.class));
        ViewPager pager = (ViewPager) menu.findViewById(R.id.br_viewpager);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        synchronized (server) { // last week's answer waits until this week is shown again
            menu.findViewById(R.id.lastweek).performClick();
            menu.findViewById(R.id.localweek).performClick();
            Backend.waitFor(() -> menu.findViewById(R.id.has_value).getVisibility() == View.VISIBLE);
        }
        // last week's answer comes in, unless its load was cancelled before it was sent
        for (int i = 0; i < 60 && !BabyRepiesDao.map.containsKey("" + BabyRecipesUtil.getYear_Week(-1)); i++) {
            // Up to 60 rounds of 50 ms, three seconds in all, for last week's key from
            // BabyRecipesUtil.getYear_Week(-1) to appear in BabyRepiesDao.map; the loop ends as
            // soon as it does.
            Thread.sleep(50);
        }
        // Ten more rounds let time pass and run the main looper, so a late delivery of last week's
        // menu would have run before the check that today's page is still titled 今.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("今", String.valueOf(pager.getAdapter().getPageTitle(today)));
    }

    /**
     * After the first recipes page is closed, reopening must give a menu whose view belongs to the
     * new page rather than to the closed one.
     */
    @Test
    public void theNextRecipesPageGetsAMenuOfItsOwn() throws Exception {
        Pages.login("13800000001");
        menu(pages.open(R.id.main_entry_baby_recipes, BabyRecipesActivity.class));
        pages.closeAll();
        BabyRecipesActivity again = pages.open(R.id.main_entry_baby_recipes, BabyRecipesActivity.class);
        assertSame(again, menu(again).getContext());
    }

    /**
     * Teacher 13800000002 opens the class page first; the recipes feed opened after it still
     * starts with the meal m1, shows the add button, and a meal posted with type 1 goes to its
     * top.
     */
    @Test
    public void afterTheClassPageTheFeedShowsMealsAndTeachersPostOne() throws Exception {
        Pages.login("13800000002");
        Pages.feed(pages.open(R.id.main_entry_class_record, ClassRecordMainActivity.class), -1);
        pages.closeAll(); // back to the main screen, and on to the recipes

        // Taken before the recipes page opens, so the later wait for shown + 1 counts only the new
        // post.
        int shown = server.store.meals.size();
        BabyRecipesActivity page = pages.open(R.id.main_entry_baby_recipes, BabyRecipesActivity.class);
        ClassRecordDataFragment feed = Pages.feed(page, shown);
        assertEquals("m1", feed.mList.get(0).getId());
        assertEquals(View.VISIBLE, page.findViewById(R.id.class_record_add).getVisibility());

        page.findViewById(R.id.class_record_add).performClick();
        // Robolectric records the started activity instead of running it; the add screen is built
        // from that intent, and its result is handed back to the page with receiveResult.
        ShadowActivity.IntentForResult toAdd = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, toAdd.intent.getIntExtra("type", -1));
        ActivityAddData add = pages.start(ActivityAddData.class, toAdd.intent);
        ((TextView) add.findViewById(R.id.count_edit)).setText("今日午餐：鸡蛋面");
        add.findViewById(R.id.edit_2_u).performClick();
        Backend.waitFor(add::isFinishing);
        shadowOf(page).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Backend.waitFor(() -> feed.mList.size() == shown + 1);
        // The new post is at index 0, because the feed is newest first.
        assertEquals("今日午餐：鸡蛋面", feed.mList.get(0).getContent());
    }
}
