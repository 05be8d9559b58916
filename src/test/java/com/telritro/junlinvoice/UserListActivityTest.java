/*
 * Robolectric tests that drive UserListActivity and its enroll screens against a local HTTP server
 * from VoiceprintServer. They check the rows shown, the paths the server served and the dialogs
 * raised. Before any screen opens, each test starts a fresh server on a free port and writes its
 * address into voiceprint.url. The StartUserList helpers open screens and tap views, then call
 * settle, which waits for queued HTTP calls and runs what they posted to the main looper, so later
 * asserts see finished requests.
 */
package com.telritro.junlinvoice;

import static com.telritro.junlinvoice.StartUserList.deleteRow;
import static com.telritro.junlinvoice.StartUserList.dialog;
import static com.telritro.junlinvoice.StartUserList.enroll;
import static com.telritro.junlinvoice.StartUserList.open;
import static com.telritro.junlinvoice.StartUserList.rows;
import static com.telritro.junlinvoice.StartUserList.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.telritro.junlinvoice.activity.ReadActivity;
import com.telritro.junlinvoice.activity.TimesEnrollActivity;
import com.telritro.junlinvoice.activity.UserListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import server.VoiceprintServer;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // groups and served are static, so they are emptied here so that nothing from an earlier
        // test remains.
        VoiceprintServer.groups.clear();
        VoiceprintServer.served.clear();
        // Port 0 lets the system pick a free port, and the port actually bound is read back for
        // voiceprint.url.
        server = VoiceprintServer.start(0);
        System.setProperty("voiceprint.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The IDs are copied into an ArrayList because the server's delete and enroll change the list
     * in place, and an Arrays.asList list cannot grow or shrink.
     */
    private static void store(String groupId, String... userIds) {
        VoiceprintServer.groups.put(groupId, new ArrayList<String>(Arrays.asList(userIds)));
    }

    @Test
    public void listsTheGroupsUsersByStoredName() throws Exception {
        store("123groupA1", "460", "461");
        // A name stored in the MySp preferences under ID 461 replaces that ID in its row. 460 has
        // no name, so it shows as is.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySp", Context.MODE_PRIVATE).edit().putString("461", "张三").commit();
        UserListActivity list = open("123groupA1", "123").get();
        assertEquals(Arrays.asList("460", "张三"), rows(list));
        // The fetched ID string is also kept in preferences named after the group, under the group
        // ID as key.
        assertEquals("460,461", list.getSharedPreferences("123groupA1", Context.MODE_PRIVATE).getString("123groupA1", null));
        assertEquals(Arrays.asList("/primary/query"), VoiceprintServer.served);
    }

    @Test
    public void enrolledUserShowsOnceBackOnTheList() throws Exception {
        store("123groupA1", "460");
        ActivityController<UserListActivity> controller = open("123groupA1", "123");
        Activity screen = enroll(controller, "462");
        assertEquals(TimesEnrollActivity.class, screen.getClass());
        assertEquals("123groupA1", screen.getIntent().getStringExtra("groupid"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // The server appended 462 after 460, and on return the list shows each ID exactly once.
        assertEquals(Arrays.asList("460", "462"), VoiceprintServer.groups.get("123groupA1"));
        assertEquals(Arrays.asList("460", "462"), rows(controller.get()));
    }

    @Test
    public void emptyOrTakenIdKeepsTheEnrollScreen() throws Exception {
        store("123groupA1", "460");
        // The enroll screen is built on its own here, so only its checks and its reply handling
        // are tested.
        TimesEnrollActivity screen = Robolectric.buildActivity(TimesEnrollActivity.class,
                new Intent().putExtra("groupid", "123groupA1")).setup().get();
        screen.findViewById(R.id.enroll_button).performClick();
        settle();
        assertEquals("请输入用户ID", dialog());
        // An empty ID raises a dialog without any request reaching the server.
        assertTrue(VoiceprintServer.served.isEmpty());
        ((EditText) screen.findViewById(R.id.enroll_userid)).setText("460");
        screen.findViewById(R.id.enroll_button).performClick();
        settle();
        // 460 is already stored, so VoiceprintServer answers the enroll with status fail, and the
        // screen stays open.
        assertEquals("注册失败", dialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void groupC1GoesThroughTheSecondaryPaths() throws Exception {
        store("123groupC1", "460");
        ActivityController<UserListActivity> controller = open("123groupC1", "123");
        // For 123groupC1 the list opens ReadActivity. The served list shows every request on
        // secondary paths, in order: the query on open, the enroll, a second query on return, then
        // the delete.
        assertEquals(ReadActivity.class, enroll(controller, "462").getClass());
        deleteRow(controller.get(), 0);
        assertEquals(Arrays.asList("462"), rows(controller.get()));
        assertEquals(Arrays.asList("/secondary/query", "/secondary/enroll", "/secondary/query", "/secondary/delete"),
                VoiceprintServer.served);
    }

    @Test
    public void deletedUserStaysGoneWhenReopenedWithoutServer() throws Exception {
        store("123groupA1", "460", "461");
        ActivityController<UserListActivity> controller = open("123groupA1", "123");
        deleteRow(controller.get(), 0);
        assertEquals(Arrays.asList("461"), rows(controller.get()));
        assertEquals(Arrays.asList("461"), VoiceprintServer.groups.get("123groupA1"));
        // Index 1, because index 0 is the query made on open.
        assertEquals("/primary/delete", VoiceprintServer.served.get(1));

        server.stop(0);
        // With the server stopped, the reopened list still shows only 461, so its rows come from
        // the locally kept IDs that the delete updated. The failed query raises its own dialog.
        controller = open("123groupA1", "123");
        assertEquals(Arrays.asList("461"), rows(controller.get()));
        assertEquals("查询响应失败", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.ImBtn).performClick();
        assertNull(dialog());
        // A full pause, stop, restart and resume must not add the kept rows again. The adapter
        // still holds one item.
        controller.pause().stop().restart().resume();
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.useridlist)).getAdapter().getCount());
        deleteRow(controller.get(), 0);
        // With no server, the delete fails at the connection and gets its own message, unlike a
        // refused delete.
        assertEquals("删除响应失败", dialog());
    }

    @Test
    public void refusedDeleteSaysSoAndKeepsTheRow() throws Exception {
        store("123groupB1", "460");
        UserListActivity list = open("123groupB1", "123").get();
        // Emptying the server's list after the screen opens makes remove find nothing, so delete
        // answers fail.
        VoiceprintServer.groups.get("123groupB1").clear();
        deleteRow(list, 0);
        assertEquals("删除失败", dialog());
        assertEquals(Arrays.asList("460"), rows(list));
    }

    @Test
    public void backImageAndTitleCloseTheScreen() throws Exception {
        // Both the back image and the title close the list. Each gets a freshly opened screen.
        for (int view : new int[] {R.id.userlist_back, R.id.userlist_textview}) {
            UserListActivity list = open("123groupA1", "123").get();
            list.findViewById(view).performClick();
            assertTrue(list.isFinishing());
        }
    }
}
