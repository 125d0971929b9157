/*
 * Drives the push service directly under Robolectric and checks what the notification shows and
 * where a tap on it leads. receive fills a RemoteMessage bundle with the sender id and the given
 * key/value pairs, runs onMessageReceived on a newly created service, and requires that exactly
 * one notification was posted. The two routing tests replay that notification's saved content
 * intent through NhWithActivity, which must open the group screen or select the messages tab. The
 * third test gives a different "from" and expects nothing posted.
 */
package com.brisabex.with.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.group.GroupActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push from the app's sender is shown as a notification whose tap opens its target. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        // Each test starts signed in as u1001.
        signIn("u1001");
    }

    /** Hands the service a message as the push host would: a bundle with "from" and the data keys. */
    private static Notification receive(String... keyValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "YOUR_SENDER_ID");
        // The arguments are read in pairs, key then value: ("action", "view.message", "title",
        // "쪽지") puts two keys. An odd count throws ArrayIndexOutOfBoundsException when it reads
        // the last value.
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        // create() runs the service's onCreate, so the message reaches a started service as it
        // would on a device.
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) NhWithApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one: no notification, or more than one, fails here before any content is read.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void anArticlePushOpensTheArticlesGroup() {
        Notification notification = receive("action", "view.article", "title", "새 글", "body", "10월 정기 산행 안내",
                "boardType", "LIST", "groupId", "g2", "articleId", "a1002");
        assertEquals("새 글", shadowOf(notification).getContentTitle().toString());
        assertEquals("10월 정기 산행 안내", shadowOf(notification).getContentText().toString());
        // The article push also raises a stored counter, and one push must leave it at 1.
        assertEquals(1, NhWithApp.instance.getIntSetting("article_new_count"));

        // getSavedIntent unwraps the PendingIntent into the intent the system would deliver on a
        // tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NhWithActivity.class.getName(), tap.getComponent().getClassName());
        NhWithActivity main = Robolectric.buildActivity(NhWithActivity.class, tap).setup().get();
        // Started intents are drained in order, and the first one with a component is the screen
        // the tap routed to.
        Intent opened = shadowOf(main).getNextStartedActivity();
        while (opened.getComponent() == null) opened = shadowOf(main).getNextStartedActivity(); // the notification permission request
        assertEquals(GroupActivity.class.getName(), opened.getComponent().getClassName());
        // The groupId from the push data must reach GroupActivity as an extra.
        assertEquals("g2", opened.getStringExtra("groupId"));
    }

    @Test
    public void aMessagePushOpensTheMessagesTab() {
        Notification notification = receive("action", "view.message", "title", "쪽지", "body", "회의실 예약 확인");
        assertEquals(1, NhWithApp.instance.getIntSetting("message_new_count"));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The action key travels in the tap intent itself, and the main activity is then expected
        // to select the tab from it.
        assertEquals("view.message", tap.getStringExtra("action"));
        NhWithActivity main = Robolectric.buildActivity(NhWithActivity.class, tap).setup().get();
        // currentTab 1 is the messages tab; the menu button's selected state is checked to match
        // it.
        waitFor("the messages tab", () -> main.currentTab == 1);
        assertTrue(main.findViewById(R.id.menu_message).isSelected());
    }

    @Test
    public void aPushFromAnotherSenderIsIgnored() {
        Bundle bundle = new Bundle();
        // This is any sender other than the one receive uses, and the message must be dropped
        // before a notification is built.
        bundle.putString("from", "someone-else");
        bundle.putString("action", "view.message");
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) NhWithApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // There is no count of one here as in receive; the list of posted notifications must
        // simply be empty.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
