package com.sydefen.babyinpalm.community;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.feeds.Feeds;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.CommunityFragment;
import com.sydefen.babyinpalm.main.fragment.community.dao.CircleDao;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.main.fragment.community.fragment.InterestCircle;
import com.sydefen.babyinpalm.main.fragment.community.fragment.MyCircle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Test support: logging in as the app does, and ActivityMain on its community tab ("社群") with its pages. */
class Community {
    private static final List<ActivityController<ActivityMain>> opened = new ArrayList<>();

    /** Logs in as the login screen does. */
    static void login(String phone) throws Exception {
        Feeds.login(phone);
    }

    /** As the login screen's visitor entry. */
    static void visitor() {
        Feeds.visitor();
    }

    /** ActivityMain with its community tab tapped, the tab's pages built anew. */
    static ActivityMain main() {
        fresh();
        return open().get();
    }

    /** Drops the community tab's pages and the circles loaded (kept in statics), as in a freshly started app process. */
    static void fresh() {
        CommunityFragment.communityFragment = null;
        ReflectionHelpers.setStaticField(InterestCircle.class, "interestCircle", null);
        ReflectionHelpers.setStaticField(MyCircle.class, "myCircle", null);
        CircleDao.mcircle = null;
    }

    /** ActivityMain with its community tab tapped, the tab's pages as the app process keeps them. */
    static ActivityController<ActivityMain> open() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        opened.add(main);
        TabLayout tabs = (TabLayout) main.get().findViewById(R.id.main_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        pass(100);
        return main;
    }

    /** Closes the main screens still open (@After), so that the tab pages they hold are free for the next screens. */
    static void close() {
        for (ActivityController<ActivityMain> main : opened) {
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** The community tab's own tab strip and pager. */
    static ViewPager pager(ActivityMain main) {
        return (ViewPager) main.findViewById(R.id.community_viewpage);
    }

    static TabLayout tabs(ActivityMain main) {
        return (TabLayout) main.findViewById(R.id.community_tablayout);
    }

    /** Lets the time pass on the main thread. */
    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ListView listView(View root) {
        return (ListView) root.findViewById(R.id.rhy_listview);
    }

    /** The screen laid out, as a tall phone shows it. */
    static void layout(View any) {
        View root = any.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 6000);
    }

    /** The shown row of a list at the adapter position (headers counted), laid out. */
    static View row(ListView list, int position) {
        layout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** ActivityMain on its "社群" tab once the interest-circle feed has shown its first page. */
    static ActivityController<ActivityMain> communityTab() throws Exception {
        ActivityController<ActivityMain> main = open();
        layout(main.get().findViewById(R.id.main_content));
        ListView feed = listView(main.get().findViewById(R.id.circle_list));
        Backend.waitFor(() -> posts(feed) != null && posts(feed).getCount() > 0 && !refreshing(feed));
        return main;
    }

    static boolean refreshing(ListView list) {
        return ((SwipeRefreshLayout) list.getParent()).isRefreshing();
    }

    /** The posts of a RhyLayout's list, without its footer. */
    static Adapter posts(ListView list) {
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The shown row of the post with this content, laid out. */
    static View row(ListView list, String content) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof IntCircle && ((IntCircle) item).getContent().equals(content)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }
}
