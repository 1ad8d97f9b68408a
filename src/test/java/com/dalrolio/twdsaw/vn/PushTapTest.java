/*
 * Checks that a notification tap delivered to the running MainActivity through onNewIntent is
 * passed on to MessageForwardingService as a RECEIVE intent, and that the service then records it.
 * Only intents that carry the "google.message_id" extra are passed on.
 */
package com.dalrolio.twdsaw.vn;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.MessageForwardingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

    @Test
    public void aNotificationTapIsForwardedToTheMessagingService() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The tap carries the message id, a custom extra and a deep-link URI.
        Intent tap = new Intent(controller.get(), MainActivity.class)
                .putExtra("google.message_id", "0:1702%a1").putExtra("campaign", "winter")
                .setData(Uri.parse("twd://event/winter"));
        // newIntent feeds the tap to the running activity, and the tap also becomes the activity's
        // current intent.
        controller.newIntent(tap);

        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("winter", forwarded.getStringExtra("campaign"));
        // The custom extra and the data are copied onto the forwarded intent.
        assertEquals(tap.getData(), forwarded.getData());
        assertSame(tap, controller.get().getIntent());

        // Starting the service with the forwarded intent records it in
        // MessageForwardingService.received.
        Robolectric.buildService(MessageForwardingService.class, forwarded).create().startCommand(0, 1);
        assertEquals("0:1702%a1", MessageForwardingService.received.get(0).getStringExtra("google.message_id"));
    }

    @Test
    public void anIntentWithoutTheFirebaseMessageIdIsNotForwarded() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // "message_id" without the "google." prefix does not count, so no service is started.
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("message_id", "m-1"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
