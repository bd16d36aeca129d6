/*
 * Robolectric tests of the main screen's notice entries, run against the school server started
 * once for the class. Each test logs in as a parent, a teacher or a visitor, builds ActivityMain
 * and checks the intents it records. Class notices open ActivityDataList with type 2. System
 * notices open SystemNoticeActivity, whose row opens WebViewActivity. An "info" bundle in the
 * launch intent opens the list its type names. The last test points the babyinpalm.server property
 * at a local HTTP server that answers with an HTML error page, and restores the property
 * afterwards.
 */
package com.sydefen.babyinpalm.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.activity.WebViewActivity;
import com.sydefen.babyinpalm.main.fragment.notice.activity.SystemNoticeActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Jobs 5 and 6: ActivityMain's notice tab (NoticeFragment, SystemNoticeActivity, NoticeAdapter), its list entries and the push's "info". */
@RunWith(RobolectricTestRunner.class)
public class NoticeTabTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * setup() drives the activity through create, start and resume, so its views exist and any
     * intent started on the way is recorded.
     */
    private static ActivityController<ActivityMain> main(Intent intent) {
        return Robolectric.buildActivity(ActivityMain.class, intent).setup();
    }

    private static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
    }

    @Test
    public void noticeTabOpensSystemNoticesAndClassNotices() throws Exception {
        Feeds.login("13800000001");
        // The controller is kept so this screen can be torn down before the test logs in again as
        // another user.
        ActivityController<ActivityMain> controller = main(mainIntent());
        ActivityMain main = controller.get();
        // The label of this entry depends on the role; the teacher's label is checked after the
        // second login below.
        assertEquals("班级通知", ((TextView) main.findViewById(R.id.class_text)).getText().toString());

        main.findViewById(R.id.school_notice).performClick();
        // Backend.next gives the next recorded start, or null when nothing was started, as the
        // visitor test relies on.
        Intent classNotices = Backend.next(main);
        assertEquals(ActivityDataList.class.getName(), classNotices.getComponent().getClassName());
        // The type extra picks the list: 2 here for class notices, 1 in the push test and 4 for
        // the message board.
        assertEquals(2, classNotices.getIntExtra("type", -1));

        main.findViewById(R.id.system_notice).performClick();
        Intent intent = Backend.next(main);
        assertEquals(SystemNoticeActivity.class.getName(), intent.getComponent().getClassName());
        SystemNoticeActivity notices = Robolectric.buildActivity(SystemNoticeActivity.class, intent).setup().get();
        // find accepts notice_lv itself or anything inside it and returns the first RecyclerView
        // met depth-first.
        RecyclerView list = find(notices.findViewById(R.id.notice_lv), RecyclerView.class);
        // The adapter is null until the notices arrive, hence the null check before counting its
        // two items.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Row views exist only once the list has been measured and laid out, which laidOut does.
        View first = laidOut(list, 0);
        assertEquals("系统维护通知", ((TextView) first.findViewById(R.id.notice_title)).getText().toString()); // newest date first
        // The row opens the notice's page in WebViewActivity with a fixed title and the notice's
        // URL.
        first.findViewById(R.id.notice_item).performClick();
        Intent page = Backend.next(notices);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("通知", page.getStringExtra("title"));
        assertEquals("http://www.kinder-portal.example/inform/i2.html", page.getStringExtra("url"));
        // The first screen is destroyed before the second login, so two ActivityMain instances
        // never run side by side.
        controller.pause().stop().destroy();

        Feeds.login("13800000002");
        controller = main(mainIntent());
        assertEquals("发送班级通知", ((TextView) controller.get().findViewById(R.id.class_text)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void visitorHasNoNoticeTabAndOnlyTheMessageBoard() throws Exception {
        Feeds.visitor();
        ActivityMain main = main(mainIntent()).get();
        // A visitor's screen has no class_text view at all, hence null rather than another label.
        assertNull(main.findViewById(R.id.class_text));
        main.findViewById(R.id.main_entry_dynamic).performClick();
        // The dynamic entry is refused with a toast and starts nothing.
        assertEquals(main.getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        assertNull(Backend.next(main));
        main.findViewById(R.id.main_entry_message_board).performClick();
        // The message board stays open to a visitor and opens the list of type 4.
        assertEquals(4, Backend.next(main).getIntExtra("type", -1));
    }

    @Test
    public void pushInfoOpensTheMatchingList() throws Exception {
        Feeds.login("13800000002");
        // Type 1 in the info bundle names the list whose title is R.string.eat.
        Bundle info = new Bundle();
        info.putInt("type", 1);
        ActivityController<ActivityMain> controller = main(mainIntent().putExtra("info", info));
        Intent intent = Backend.next(controller.get());
        assertEquals(ActivityDataList.class.getName(), intent.getComponent().getClassName());
        ActivityDataList list = Robolectric.buildActivity(ActivityDataList.class, intent).setup().get();
        assertEquals(list.getString(R.string.eat), ((TextView) list.findViewById(R.id.title_u)).getText().toString());
        // Two rows in mList and no refresh under way mean the first load has finished.
        Backend.waitFor(() -> list.mList.size() == 2 && !Feeds.refreshing(list));
        controller.pause().stop().destroy();

        controller = main(mainIntent().putExtra("info", new Bundle())); // a push about a leave names no list
        // With no type in the bundle, nothing is started.
        assertNull(Backend.next(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void anErrorPageInPlaceOfTheSystemNoticesSaysSo() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 means the failure can only show in the body; the test expects the app's
            // network-error toast for it.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        // The old value is saved here and put back in finally, so later tests reach the school
        // server again.
        String server = System.getProperty("babyinpalm.server");
        System.setProperty("babyinpalm.server", "http://127.0.0.1:" + errorPage.getAddress().getPort());
        try {
            // Built without an intent, the activity requests the notices from the overridden
            // address straight away.
            SystemNoticeActivity notices = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
            Backend.waitFor(() -> notices.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("babyinpalm.server", server);
            errorPage.stop(0);
        }
    }

    private static View laidOut(RecyclerView list, int position) {
        // A 480×2000 exact size leaves room for both rows; getChildAt counts laid-out children,
        // which match adapter positions only while the list is at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private static <T> T find(View view, Class<T> type) {
        // The search is depth-first: the view itself if it matches, otherwise the first match
        // among its children in order, otherwise null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
