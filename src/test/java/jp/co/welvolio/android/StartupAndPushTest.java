/*
 * Checks startup and push handling. The version check is run with the server.version property this
 * test sets; @After clears it, so other tests see the default. The Repro SDK must be set up at
 * start, and ReproWrapper must track only when enabled. New push tokens must reach Repro through
 * the messaging service. The push receiver must record a message only when Repro did not show it,
 * and only once when the same push arrives twice.
 */
package jp.co.welvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.repro.android.Repro;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.welvolio.android.service.ReproFcmService;
import jp.co.welvolio.android.util.ReproWrapper;

public class StartupAndPushTest extends AppTestBase {

    @After
    public void serverVersion() {
        System.clearProperty("server.version");
    }

    /**
     * start() runs four times in one test. With no property there is no alert. 3401 brings the
     * update dialog: its negative button only closes it, and its positive button opens the store
     * page and finishes the activity. An empty value makes the check fail, and its OK finishes the
     * activity too.
     */
    @Test
    public void versionCheckAtStart() {
        free();
        start();
        assertNull(latestAlert());

        System.setProperty("server.version", "3401");
        start();
        AlertDialog update = latestAlert();
        assertEquals("新しいバージョンのお知らせ", shadowOf(update).getTitle().toString());
        click(update.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(update.isShowing());
        assertFalse(activity.isFinishing());

        start();
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=jp.co.welvolio.android", nextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        System.setProperty("server.version", "");
        start();
        assertEquals("バージョンの確認に失敗しました。", shadowOf(latestAlert()).getMessage().toString());
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reproIsSetUpAtStartAndTracksOnlyWhenNeeded() {
        free();
        start();
        // The test reads the static fields of Repro (sdkToken, userId, tracked) to see what the
        // app sent. A wrapper made with false must add nothing to tracked.
        assertEquals("repro-sdk-token", Repro.sdkToken);
        assertEquals(Repro.getDeviceID(), Repro.userId);
        assertTrue(Repro.tracked.contains("track_5"));
        int tracked = Repro.tracked.size();
        new ReproWrapper(false).track("track_7");
        assertEquals(tracked, Repro.tracked.size());
    }

    @Test
    public void newPushTokenReachesRepro() {
        // The messaging event must resolve to ReproFcmService, so the service is registered for
        // it. The service is then built and handed a token directly.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("jp.co.welvolio.android");
        assertEquals(ReproFcmService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(event, 0).serviceInfo.name);
        Robolectric.buildService(ReproFcmService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", Repro.pushRegistrationId);
    }

    @Test
    public void pushReceiptIsMarkedOnceWhenTheAppHandlesIt() {
        // receivedMessages is static and shared between tests, so it is cleared first. Idling the
        // main looper delivers the queued broadcasts before each check.
        Repro.receivedMessages.clear();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("jp.co.welvolio.android")
                .putExtra(Repro.MESSAGE_ID, "m1").putExtra(Repro.SHOWN_BY_REPRO, true);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Repro.receivedMessages.isEmpty());

        push.putExtra(Repro.SHOWN_BY_REPRO, false);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Repro.receivedMessages.size());
    }
}
