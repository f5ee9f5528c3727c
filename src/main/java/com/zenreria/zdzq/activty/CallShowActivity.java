/*
 * Runs the incoming-call screen for the call whose id arrives in the launch intent, with an
 * optional second waiting call id. handleIntent stores both ids, and refreshCallState then checks
 * the main call still exists in CallManager before it shows the saved background media, unmutes,
 * registers the state listener and fills in number, location and contact name. The answer and
 * hang-up buttons act on mainCallId and then call exitApp, which ends the whole process. exitApp
 * also runs when the call leaves the ringing state or the activity stops.
 */
package com.zenreria.zdzq.activty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenreria.zdzq.App;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.base.BaseActivity;
import com.zenreria.zdzq.call.CallDisplayHelper;
import com.zenreria.zdzq.call.CallManager;
import com.zenreria.zdzq.call.CallStateListener;
import com.zenreria.zdzq.util.PermissionHelper;
import com.zenreria.zdzq.util.PrefStore;
import com.zenreria.zdzq.view.CustomVideoView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CallShowActivity extends BaseActivity {
    /**
     * Holds the static starter used to open this screen for a call.
     */
    public static final Companion Companion = new Companion();

    private static final String EXTRA_MAIN_CALL_ID = "extra_main_call_id";
    private static final String EXTRA_SUB_CALL_ID = "extra_sub_call_id";
    private static final String EXTRA_IS_FOREGROUND = "extra_is_foreground";

    /**
     * Filled by findViewCached. A null lookup is not stored, so a missing view is searched for
     * again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Starts as "" and handleIntent maps a missing extra to "", so the equals call in
     * refreshCallState never runs on null.
     */
    private String mainCallId = "";
    private String subCallId;

    /**
     * Any state other than ringing, such as answered or disconnected, ends the process through
     * exitApp.
     */
    private CallStateListener callStateListener = new CallStateListener() {
        @Override
        public void onCallStateChanged(Call call, int state) {
            System.out.println("onCallStateChanged: " + mainCallId + ", " + subCallId + " state = " + state);
            if (state != Call.STATE_RINGING) {
                exitApp();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_show;
    }

    @Override
    protected void initView() {
        System.out.println("CallShow: init");

        // The ids must be stored before refreshCallState runs, because it reads mainCallId and
        // subCallId.
        handleIntent(getIntent());

        refreshCallState();

        findViewCached(R.id.onAnswerButton).setOnClickListener(view -> {
            CallManager.Companion.get().answer(mainCallId);
            exitApp();
        });
        findViewCached(R.id.onHangupButton).setOnClickListener(view -> {
            CallManager.Companion.get().reject(mainCallId);
            exitApp();
        });
    }

    /**
     * Runs when the main call is no longer known to CallManager. With main "A" gone and sub "B", B
     * becomes the main call, sub becomes null and the screen refreshes for B. If B is also gone,
     * the next pass finds sub null and exits, so the recursion stops after at most one promotion.
     */
    private void clearCallId() {
        if (subCallId == null) {
            exitApp();
            return;
        }
        setMainCallId(subCallId);
        subCallId = null;

        refreshCallState();
    }

    /**
     * Ends the app and then kills this process, so nothing after a call to exitApp can be relied
     * on to run.
     */
    private void exitApp() {
        System.out.println("CallShow: exitApp");

        App.getInstance().exit();

        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @SuppressLint("SetTextI18n")
    private void refreshCallState() {
        CallManager callManager = CallManager.Companion.get();
        // A missing main call hands control to clearCallId, which either promotes the waiting call
        // or exits.
        if (callManager.getCall(mainCallId) == null) {
            clearCallId();
            return;
        }

        // When both ids name the same call, nothing is shown or registered.
        if (mainCallId.equals(subCallId)) return;
        // The "myShow" preference holds the chosen media path. Its "" default makes showMedia
        // return without loading anything.
        String videoPath = new PrefStore(mContext, "myShow").getString("showPath", "");
        showMedia(videoPath);
        callManager.mute(mainCallId, false);
        callManager.registerCallStateListener(mainCallId, callStateListener);

        String phone = callManager.getMainCallDisplayPhone(mainCallId);
        loadContactName(phone);
        ((TextView) findViewCached(R.id.onDisplayText)).setText(
                CallDisplayHelper.INSTANCE.convertDisplay(phone) + " " + CallDisplayHelper.INSTANCE.getCustomerLocation(phone));
    }

    /**
     * For an http path, Glide loads the path as the background image, and an ".mp4" ending also
     * starts the video. For an existing local file, the MIME type guessed from the extension
     * decides whether the video plays. Any other path leaves the background unchanged.
     */
    private void showMedia(String path) {
        System.out.println("path: " + path);
        if (path.length() == 0) {
            return;
        }
        if (path.startsWith("http")) {
            Glide.with(this).load(path).into((ImageView) findViewCached(R.id.ivBackground));
            if (path.endsWith(".mp4")) playVideo(path);
            return;
        } else if (new File(path).exists()) {
            Glide.with(this).load(path).into((ImageView) findViewCached(R.id.ivBackground));
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null && type.startsWith("video")) playVideo(path);
            return;
        }
    }

    /**
     * Plays the video muted. The background image is hidden only once the player is prepared, so
     * it stays as a placeholder until then. The completion listener seeks to 0 and starts again,
     * so the video loops. Exceptions are only printed.
     */
    private void playVideo(String path) {
        try {
            CustomVideoView videoView = (CustomVideoView) findViewCached(R.id.videoView);
            videoView.setVideoPath(path);
            videoView.setOnPreparedListener(player -> {
                player.setVolume(0f, 0f);
                findViewCached(R.id.ivBackground).setVisibility(View.GONE);
                videoView.start();
            });

            videoView.setOnCompletionListener(player -> {
                videoView.seekTo(0);
                videoView.start();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without READ_CONTACTS nothing is queried and otherSideText is left as it is. The name starts
     * as the number itself, so when no contact matches, the number is shown.
     */
    private void loadContactName(String number) {
        if (!PermissionHelper.isGranted(this, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        final String[] name = {number};
        // The contacts query runs off the UI thread, and the text view is set back on it through
        // runOnUiThread.
        new Thread(() -> {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            // A stored number matches if it equals the given number once all spaces are removed,
            // or once all hyphens are removed. For example, "555 0100" and "555-0100" both match
            // "5550100".
            Cursor cursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "REPLACE(" +
                            ContactsContract.CommonDataKinds.Phone.NUMBER + ", ?, ?)=? or REPLACE(" +
                            ContactsContract.CommonDataKinds.Phone.NUMBER + ", ?, ?)=?",
                    new String[]{" ", "", number, "-", "", number}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }
                cursor.close();
            }
            runOnUiThread(() -> ((TextView) findViewCached(R.id.otherSideText)).setText(name[0]));
        }).start();
    }

    /**
     * A new intent replaces both ids, and the screen is refreshed for the new main call.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        refreshCallState();
    }

    @Override
    protected void onStop() {
        // Leaving the foreground ends the process rather than keeping the screen alive in the
        // background.
        super.onStop();
        exitApp();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String mainId = intent.getStringExtra(EXTRA_MAIN_CALL_ID);
            setMainCallId(mainId == null ? "" : mainId);
            subCallId = intent.getStringExtra(EXTRA_SUB_CALL_ID);
        }
    }

    private void setMainCallId(String id) {
        mainCallId = id;
        // Tells CallManager which call is now the focused one whenever the main id changes,
        // including a promotion in clearCallId.
        CallManager.Companion.get().focus(mainCallId);
    }

    public View findViewCached(int resId) {
        View view = viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            if (view != null) {
                viewCache.put(resId, view);
            }
        }
        return view;
    }

    public static final class Companion {
        private Companion() {}

        public void start(Context context, String mainCallId, boolean isForeground) {
            Intent intent = new Intent(context, CallShowActivity.class);
            // A non-activity context has no task to join, so Android needs FLAG_ACTIVITY_NEW_TASK
            // to start the activity from it.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(EXTRA_MAIN_CALL_ID, mainCallId);
            // The waiting call id is looked up from CallManager at launch time and passed along
            // with the main id.
            intent.putExtra(EXTRA_SUB_CALL_ID, CallManager.Companion.get().findSubCallId(mainCallId));
            intent.putExtra(EXTRA_IS_FOREGROUND, isForeground);
            context.startActivity(intent);
            System.out.println("actionStart");
        }
    }
}
