/*
 * Tests the incoming-call display: choosing a file as the call show, the ringing screen's
 * contents, answering and hanging up, and a call leaving CallManager. ring builds CallShowService,
 * binds it, wraps the binder in TelecomHost, rings a number, and takes the CallShowActivity intent
 * the service starts; open builds that activity. host and telecomId hold the call from the latest
 * ring. Later host calls change its state or list the requests the app sent. Answering and hanging
 * up end the process with System.exit, so exits installs a SecurityManager that refuses the exit
 * and records its status.
 */
package com.zenreria.zdzq.call;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telecom.Call;
import android.telecom.InCallService;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreria.host.ContactsHost;
import com.zenreria.host.TelecomHost;
import com.zenreria.zdzq.App;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.activty.CallShowActivity;
import com.zenreria.zdzq.util.PrefStore;
import com.zenreria.zdzq.util.StickerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallShowTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * This is the same preference store the app reads showPath from, so tests can set and check
     * the call show directly.
     */
    private final PrefStore show = new PrefStore(app, "myShow");
    /**
     * Set by ring and null before it; later calls change the ringing call's state through it.
     */
    private TelecomHost host;
    private String telecomId;

    @Test
    public void setAsCallShowAsksForTheDialerRoleThenStoresThePath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Adds an external storage directory for the run, where the call show file path lives.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.USE_SIP, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CONTACTS);
        boolean[] done = {false};

        // Without the dialer role, the call only asks for it: no path is stored and the callback
        // does not run.
        StickerHelper.setCallShow(activity, "/sdcard/a.mp4", () -> done[0] = true);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, ask.getAction());
        assertEquals(RoleManager.ROLE_DIALER, ask.getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertNull(show.getString("showPath", null));
        assertFalse(done[0]);

        // Once the role is held, the same call stores the path and runs the callback at once.
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_DIALER);
        StickerHelper.setCallShow(activity, "/sdcard/a.mp4", () -> done[0] = true);
        assertEquals("/sdcard/a.mp4", show.getString("showPath", null));
        assertTrue(done[0]);
    }

    @Test
    public void ringingCallShowsPictureNumberPlaceAndContactName() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The contacts provider answers through ContactsHost, so the app's lookup of the ringing
        // number can find the contact inserted below. The contact's number is spaced while the
        // call rings with plain digits.
        Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put(Phone.DISPLAY_NAME, "张三");
        contact.put(Phone.NUMBER, "138 0000 0000");
        app.getContentResolver().insert(Phone.CONTENT_URI, contact);
        File picture = new File(app.getFilesDir(), "show.png");
        // The bundled asset becomes the call show picture, and showPath points the screen at it.
        try (InputStream in = app.getAssets().open("pic/fj1.png")) {
            Files.copy(in, picture.toPath());
        }
        show.putString("showPath", picture.getPath());

        CallShowActivity screen = open();
        TextView name = screen.findViewById(R.id.otherSideText);
        ImageView background = screen.findViewById(R.id.ivBackground);
        // The picture and the contact name appear only after setup, so both are polled.
        waitFor(() -> background.getDrawable() != null && name.getText().toString().equals("张三"));
        // The number line shows the spaced number followed by the place it belongs to.
        assertEquals("138 0000 0000 北京", ((TextView) screen.findViewById(R.id.onDisplayText)).getText().toString());
    }

    @Test
    public void answerAndHangUpReachTheCallAndEndTheScreen() {
        CallShowActivity screen = open();
        // Each button ends the process, so each click runs inside exits.
        exits(() -> screen.findViewById(R.id.onAnswerButton).performClick());
        exits(() -> screen.findViewById(R.id.onHangupButton).performClick());
        // Answering first sends an unmute request and then the answer; hanging up is recorded as a
        // reject of the same call.
        assertEquals(Arrays.asList("mute false", "answerCall " + telecomId, "rejectCall " + telecomId),
                host.getRequests());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stateChangeAwayFromRingingEndsTheScreen() {
        CallShowActivity screen = open();
        host.setState(telecomId, Call.STATE_ACTIVE);
        // The state change reaches the screen when the main looper runs, and that is when the
        // process exits.
        exits(() -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removedCallLeavesTheManager() {
        String id = ring().getStringExtra("extra_main_call_id");
        // The screen's intent carries the manager's key for the call, which stays registered until
        // Telecom reports it disconnected.
        assertTrue(CallManager.Companion.get().getCall(id) != null);
        host.setState(telecomId, Call.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CallManager.Companion.get().getCall(id));
    }

    /** Telecom binds the app's InCallService and adds a ringing call; returns the screen's intent. */
    private Intent ring() {
        InCallService service = Robolectric.buildService(CallShowService.class).create().get();
        // Binding with the InCallService action returns the binder Telecom would receive.
        // TelecomHost drives the service through it.
        host = new TelecomHost(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        telecomId = host.ring("13800000000");
        shadowOf(Looper.getMainLooper()).idle();
        // The service starts the screen, so the intent is queued on the application rather than on
        // an activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallShowActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private CallShowActivity open() {
        return Robolectric.buildActivity(CallShowActivity.class, ring()).setup().get();
    }

    /** The action ends the process with System.exit(0), which the test refuses. */
    private static void exits(Runnable action) {
        // -1 means checkExit never ran; System.exit(0) sets it to 0.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, including the reset to null in the finally block.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing from checkExit stops System.exit before the process ends, and the
                // exception travels back through action.run.
                throw new SecurityException("exit refused");
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which the catch below does not swallow, so an action
            // that returns normally fails the test.
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            // Removing the manager keeps the refusal from reaching later tests.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }
}
