package com.telritro.junlinvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telritro.junlinvoice.activity.UserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import server.VoiceprintServer;

/**
 * The host's part, standing in for the larger app that starts UserListActivity on a phone: under
 * Robolectric it starts the voiceprint server stand-in (or uses the one already listening at
 * voiceprint.url), gives the phone its device ID, opens the list of a group and prints what the
 * screen shows, then after each tap, made through the views as a person would make it:
 * mvn -B test -Dtest=StartUserList -Dgroupid=123groupA1 -Ddevice=123 -Dtaps="enroll 460,delete 0,back"
 */
@RunWith(RobolectricTestRunner.class)
public class StartUserList {
    @Test
    public void start() throws Exception {
        try {
            VoiceprintServer.start(URI.create(System.getProperty("voiceprint.url", "http://localhost:8090/")).getPort());
        } catch (BindException listening) {
            System.out.println("using the voiceprint server already listening");
        }
        ActivityController<UserListActivity> controller = open(System.getProperty("groupid"), System.getProperty("device"));
        print(controller.get());
        for (String tap : System.getProperty("taps", "").split(",")) {
            String[] words = tap.trim().split(" ");
            if (words[0].equals("enroll")) {
                enroll(controller, words[1]);
            } else if (words[0].equals("delete") && Integer.parseInt(words[1]) < rows(controller.get()).size()) {
                deleteRow(controller.get(), Integer.parseInt(words[1]));
            } else if (words[0].equals("back")) {
                controller.get().findViewById(R.id.userlist_back).performClick();
            } else {
                System.out.println(tap.isBlank() ? "" : "no such tap on this screen: " + tap.trim());
                continue;
            }
            System.out.println("> " + tap.trim());
            print(controller.get());
        }
    }

    static void print(UserListActivity list) {
        System.out.println((list.isFinishing() ? "closed" : "rows: " + rows(list)) + (dialog() == null ? "" : ", dialog: " + dialog()));
    }

    /** Opens the list of the group as the larger app does, on a phone with this device ID. */
    public static ActivityController<UserListActivity> open(String groupId, String deviceId) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("groupid", groupId);
        ActivityController<UserListActivity> controller = Robolectric.buildActivity(UserListActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Waits for the voiceprint requests under way, then runs what they posted to the screen. */
    public static void settle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (VoiceprintApi.client.dispatcher().runningCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    public static List<String> rows(UserListActivity list) {
        ListView listView = (ListView) list.findViewById(R.id.useridlist);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            rows.add(((TextView) listView.getChildAt(i).findViewById(R.id.Text_userid)).getText().toString());
        }
        return rows;
    }

    /** The message of the dialog on the screen, or null. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    public static void deleteRow(UserListActivity list, int row) throws InterruptedException {
        ((ListView) list.findViewById(R.id.useridlist)).getChildAt(row).findViewById(R.id.btnDelete).performClick();
        settle();
    }

    /** Taps the enroll area, types the ID in the screen it opens and taps its button, then comes back. */
    public static Activity enroll(ActivityController<UserListActivity> controller, String userId) throws Exception {
        controller.get().findViewById(R.id.relativeenroll).performClick();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.pause().stop();
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.enroll_userid)).setText(userId);
        screen.findViewById(R.id.enroll_button).performClick();
        settle();
        controller.restart();
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
        settle();
        return screen;
    }
}
