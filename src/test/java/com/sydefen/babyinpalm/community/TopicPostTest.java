/*
 * Tests picking a topic and posting to it from the community tab, against a SchoolServer shared by
 * the class. The first test follows the whole path: the tab's add button starts ActivityAddData
 * for a result with type 10, and its topic row starts SelectTopicActivity. The picker's result is
 * handed back by hand with receiveResult; sending then stores the post on the server, and
 * returning the add screen's result to the main screen makes the feed reload. The second test
 * covers refusals: a visitor gets a toast and no screen, and a user in no circle sees an empty
 * picker and, after backing out, an unchanged topic label.
 */
package com.sydefen.babyinpalm.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityAddData;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.community.activity.SelectTopicActivity;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Jobs 6 and 7: choosing a topic (SelectTopicActivity) and posting from the community tab (ActivityAddData type 10). */
@RunWith(RobolectricTestRunner.class)
public class TopicPostTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @After
    public void closeScreens() {
        Community.close();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The topic picker that ActivityAddData's "选择话题" opens. */
    private static SelectTopicActivity pickTopic(ActivityAddData add, ShadowActivity.IntentForResult[] started) {
        // started works as an out parameter, so the caller can later pass the request intent back
        // through receiveResult.
        add.findViewById(R.id.add_choice).performClick();
        started[0] = shadowOf(add).getNextStartedActivityForResult();
        // Checks which screen was started before building it, so a wrong target fails here and not
        // in a cast.
        assertEquals(SelectTopicActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectTopicActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void aPostWithAChosenTopicReachesTheFeed() throws Exception {
        Community.login("13800000001");
        ActivityController<ActivityMain> controller = Community.communityTab();
        ActivityMain main = controller.get();
        ListView feed = Community.listView(main.findViewById(R.id.circle_list));
        main.findViewById(R.id.community_add).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityAddData.class.getName(), toAdd.intent.getComponent().getClassName());
        // Type 10 selects the topic-post form of the shared add screen.
        assertEquals(10, toAdd.intent.getIntExtra("type", -1));
        ActivityAddData add = Robolectric.buildActivity(ActivityAddData.class, toAdd.intent).setup().get();
        TextView choice = (TextView) add.findViewById(R.id.add_choice);
        assertEquals("选择话题", choice.getText().toString());
        ((TextView) add.findViewById(R.id.count_edit)).setText("周末一起做南瓜饼");
        // The message count is saved first so the test can show that no post is sent before the
        // real send.
        int posts = server.store.messages.size();
        // Sending without a topic is refused with a toast, and the screen stays open.
        add.findViewById(R.id.edit_2_u).performClick(); // no topic yet
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ShadowActivity.IntentForResult[] toTopic = new ShadowActivity.IntentForResult[1];
        SelectTopicActivity select = pickTopic(add, toTopic);
        RecyclerView circles = (RecyclerView) select.findViewById(R.id.select_topic_rv);
        // The list becomes visible once the user's circles have loaded; layout is then forced so
        // its rows exist as children.
        Backend.waitFor(() -> circles.getVisibility() == View.VISIBLE);
        Community.layout(circles);
        assertEquals(2, circles.getChildCount()); // the circles u1 joined
        assertEquals("亲子阅读", ((TextView) circles.getChildAt(0).findViewById(R.id.circle_title)).getText().toString());
        // Picks the second joined circle, which the server knows as t2.
        circles.getChildAt(1).findViewById(R.id.circle_item).performClick();
        // Picking a circle finishes the picker at once, so its result is ready to hand back.
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(toTopic[0].intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("话题：宝宝辅食", choice.getText().toString());
        // Choosing a topic only changes the label; nothing reaches the server until send.
        assertEquals(posts, server.store.messages.size());

        add.findViewById(R.id.edit_2_u).performClick();
        // The add screen finishes only after the post has been sent.
        Backend.waitFor(add::isFinishing);
        Store.Post sent = Store.first(server.store.messages, p -> "周末一起做南瓜饼".equals(p.content));
        assertEquals("t2", sent.topicId);
        assertEquals("u1", sent.userId);

        shadowOf(main).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Waits until the feed has stopped refreshing and the new post is at adapter position 1.
        Backend.waitFor(() -> !Community.refreshing(feed) && "周末一起做南瓜饼".equals(((IntCircle) Community.posts(feed).getItem(1)).getContent()));
        TextView content = (TextView) Community.row(feed, "周末一起做南瓜饼").findViewById(R.id.intcircle_content);
        // The feed shows the topic's name between double hashes in front of the post text.
        assertEquals("##宝宝辅食##周末一起做南瓜饼", content.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void visitorsAndUsersInNoCircleCannotPostToATopic() throws Exception {
        Community.visitor();
        ActivityController<ActivityMain> controller = Community.communityTab();
        controller.get().findViewById(R.id.community_add).performClick();
        assertEquals(controller.get().getString(R.string.vistor_tp1), ShadowToast.getTextOfLatestToast());
        // Backend.next returns null here, so the visitor's tap started no screen.
        assertNull(Backend.next(controller.get()));
        controller.pause().stop().destroy();

        Community.login("13800000004"); // in no circle
        // Built by hand with type 10 because this user reaches the form without going through the
        // feed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddData.class).putExtra("type", 10);
        ActivityAddData add = Robolectric.buildActivity(ActivityAddData.class, intent).setup().get();
        ShadowActivity.IntentForResult[] toTopic = new ShadowActivity.IntentForResult[1];
        SelectTopicActivity select = pickTopic(add, toTopic);
        TextView empty = (TextView) select.findViewById(R.id.empty_view);
        // With no joined circles the picker shows its empty text and hides the list.
        Backend.waitFor(() -> "没有加入任何兴趣圈".equals(empty.getText().toString()));
        assertEquals(View.GONE, select.findViewById(R.id.select_topic_rv).getVisibility());
        select.onBackPressed();
        // Backing out returns whatever result the picker set, and the topic label must stay at its
        // default.
        shadowOf(add).receiveResult(toTopic[0].intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("选择话题", ((TextView) add.findViewById(R.id.add_choice)).getText().toString());
    }
}
