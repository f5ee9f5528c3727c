/*
 * Supplies the sticker drawable ids and runs the flow that saves a call-screen media path.
 * getStickerIds fills a shared static list with 25 mipmap ids on its first call and returns that
 * same list every time. setCallShow shows a non-cancelable dialog and stops when CallManager
 * reports no support. Otherwise it passes PermissionHelper a rationale text, a callback and ten
 * permissions. In that callback the path is stored under "showPath" in the "myShow" preferences
 * only when the app is the default phone app; if not, the app asks for that role and nothing is
 * saved.
 */
package com.zenreria.zdzq.util;

import android.Manifest;
import android.app.Activity;

import com.zenreria.zdzq.R;
import com.zenreria.zdzq.call.CallManager;
import com.zenreria.zdzq.view.OnCompleteCallback;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;

public class StickerHelper {
    
    // 存储贴纸ID的列表
    //每个元素代表一个贴纸ID
    private static final ArrayList<Integer> stickerIds = new ArrayList<>();

    /**
     * 获取贴纸ID列表
     * 初始化一组预定义的贴纸ID
     * 将这些贴纸ID添加到stickerIds列表中
     * 返回填充后的stickerIds列表
     */
    public static ArrayList<Integer> getStickerIds() {
        // The list is filled only while empty, so repeated calls do not append duplicates. Callers
        // get the shared list itself, so any change they make is seen by later callers.
        if (stickerIds.isEmpty()) {
            stickerIds.add(R.mipmap.ic_sticker01);
            stickerIds.add(R.mipmap.ic_sticker02);
            stickerIds.add(R.mipmap.ic_sticker03);
            stickerIds.add(R.mipmap.ic_sticker04);
            stickerIds.add(R.mipmap.ic_sticker05);
            stickerIds.add(R.mipmap.ic_sticker06);
            stickerIds.add(R.mipmap.ic_sticker07);
            stickerIds.add(R.mipmap.ic_sticker08);
            stickerIds.add(R.mipmap.ic_sticker09);
            stickerIds.add(R.mipmap.ic_sticker10);
            stickerIds.add(R.mipmap.ic_sticker11);
            stickerIds.add(R.mipmap.ic_sticker12);
            stickerIds.add(R.mipmap.ic_sticker13);
            stickerIds.add(R.mipmap.ic_sticker14);
            stickerIds.add(R.mipmap.ic_sticker15);
            stickerIds.add(R.mipmap.ic_sticker16);
            stickerIds.add(R.mipmap.ic_sticker17);
            stickerIds.add(R.mipmap.ic_sticker18);
            stickerIds.add(R.mipmap.ic_sticker19);
            stickerIds.add(R.mipmap.ic_sticker20);
            stickerIds.add(R.mipmap.ic_sticker21);
            stickerIds.add(R.mipmap.ic_sticker22);
            stickerIds.add(R.mipmap.ic_sticker23);
            stickerIds.add(R.mipmap.ic_sticker24);
            stickerIds.add(R.mipmap.ic_sticker25);
        }

        return stickerIds;
    }


    public static void setCallShow(Activity activity, String path, OnCompleteCallback onCompleteCallback) {

        // When the device is unsupported, the method returns after the dialog and asks for no
        // permissions.
        if (!CallManager.Companion.get().isSupported()){
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
            // With both flags off, neither back nor a tap outside closes the dialog; only the
            // action button does.
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.setMessage("手机不支持修改！无法设置");
            builder.addAction("知道了", (dialog, index) -> {
                dialog.dismiss();
            });
            builder.show();
            return;
        }

        // The rationale text describes each requested permission in turn, ending with the
        // call-screen feature they serve.
        PermissionHelper.requestPermission(activity,
                "需要申请存储权限 (Permission.MANAGE_EXTERNAL_STORAGE): 允许应用访问、修改或删除您的设备存储中的内容。这可能包括照片、视频、下载文件等。\n\n电话状态权限 (Permission.READ_PHONE_STATE): 允许应用访问电话状态，包括但不限于来电、去电、通话状态和电话号码。\n\n拨打电话权限 (Permission.CALL_PHONE): 允许应用直接拨打电话，可能会产生通话费用。\n\nSIP电话权限 (Permission.USE_SIP): 允许应用使用SIP（会话初始协议）进行网络电话通话。\n\n读取电话号码权限 (Permission.READ_PHONE_NUMBERS): 允许应用读取设备上的电话号码。\n\n接听电话权限 (Permission.ANSWER_PHONE_CALLS): 允许应用接听来电。\n\n添加语音邮件权限 (Permission.ADD_VOICEMAIL): 允许应用添加或管理语音邮件。\n\n读取通话记录权限 (Permission.READ_CALL_LOG): 允许应用读取您的通话记录。\n\n写入通话记录权限 (Permission.WRITE_CALL_LOG): 允许应用修改或删除您的通话记录。\n\n读取联系人权限 (Permission.READ_CONTACTS): 允许应用读取您的联系人信息。用于使用来电秀功能",
                () -> {
                    // The path is saved and the callback runs only when the app already holds the
                    // default phone role.
                    if (CallManager.Companion.get().isDefaultPhoneApp()){
                        new PrefStore(activity, "myShow").putString("showPath", path);
                        // onCompleteCallback may be null, so it is checked before being called.
                        if (onCompleteCallback != null) {
                            onCompleteCallback.onComplete();
                        }
                    } else {
                        // This branch neither saves the path nor calls the callback, so
                        // setCallShow has to run again after the role is granted.
                        CallManager.Companion.get().requestDefaultPhoneApp(activity);
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.USE_SIP,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CONTACTS
                );
    }
}
