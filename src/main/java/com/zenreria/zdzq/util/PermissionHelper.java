/*
 * Gates a callback behind runtime permissions. requestPermission checks isGranted first. When
 * something is missing it shows a confirm dialog, and confirming adds a RequestFragment with no
 * view to the activity. That fragment opens the all-files settings screen when needed, then asks
 * for the remaining permissions, and at the end removes itself and runs the callback only if
 * isGranted passes for the whole list. Cancelling the dialog drops the callback without running
 * it.
 */
package com.zenreria.zdzq.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an action once the given permissions are granted: at once when they already are, or
 * after explaining why and asking Android. MANAGE_EXTERNAL_STORAGE is granted on its settings
 * screen, the others through the permission dialog.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * Returns true only when every listed permission is held, and true for an empty list.
     * MANAGE_EXTERNAL_STORAGE is checked through Environment on Android 11 and later, and as
     * WRITE_EXTERNAL_STORAGE before that.
     */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? Environment.isExternalStorageManager()
                        : context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    return false;
                }
            } else if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The explanation dialog appears only when something is missing. Otherwise the callback runs
     * at once on the calling thread.
     */
    public static void requestPermission(Activity activity, String explanation, Runnable callback, String... permissions) {
        if (isGranted(activity, permissions)) {
            callback.run();
            return;
        }
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("提示")
                .setMessage(explanation)
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确定", (dialog, index) -> {
                    dialog.dismiss();
                    RequestFragment fragment = new RequestFragment();
                    // The inputs travel in plain fields rather than fragment arguments. A fragment
                    // created without them sees null permissions in onCreate and only removes
                    // itself.
                    fragment.permissions = permissions;
                    fragment.callback = callback;
                    // commitAllowingStateLoss lets the fragment be added even after the activity
                    // state was saved; the fragment's onCreate then starts the request.
                    activity.getFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
                })
                .show();
    }

    /**
     * A fragment without a view that asks Android and receives the answers for its activity.
     */
    public static final class RequestFragment extends Fragment {
        /**
         * Serves as the request code both for the settings screen and for the permission dialog.
         */
        private static final int CODE = 1001;
        String[] permissions;
        Runnable callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                done();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && asks(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                    && !Environment.isExternalStorageManager()) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), CODE);
            } else {
                requestOthers();
            }
        }

        /**
         * A plain linear scan, so a list holding the permission twice still gives true.
         */
        private boolean asks(String permission) {
            for (String p : permissions) {
                if (p.equals(permission)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Collects only the permissions not yet held. On Android 11 and later
         * MANAGE_EXTERNAL_STORAGE is skipped here, because the settings screen deals with it.
         */
        private void requestOthers() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        continue;
                    }
                    // Before Android 11 all-files access is the plain storage permission.
                    p = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
                if (!isGranted(getActivity(), p)) {
                    missing.add(p);
                }
            }
            // With nothing left to ask, for example when the settings screen was the only need,
            // finish re-checks the whole list and may run the callback.
            if (missing.isEmpty()) {
                finish();
            } else {
                requestPermissions(missing.toArray(new String[0]), CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Back from the settings screen, the flow moves on to the other permissions only if
            // all-files access is now on. Otherwise the fragment is removed and the callback never
            // runs.
            if (Environment.isExternalStorageManager()) {
                requestOthers();
            } else {
                done();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The individual grant results are not read. finish re-checks the whole list, so one
            // denied permission keeps the callback from running.
            finish();
        }

        private void finish() {
            Activity activity = getActivity();
            // The check is made before the removal is committed, while the fragment still has its
            // activity, and the callback runs only when every permission in the original list is
            // held.
            boolean granted = isGranted(activity, permissions);
            done();
            if (granted) {
                callback.run();
            }
        }

        private void done() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
