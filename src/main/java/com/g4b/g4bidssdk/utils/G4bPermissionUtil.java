/*
 * Asks the user for each declared but ungranted permission one at a time, then reports the outcome
 * through a gainHandler. test collects the missing permissions and starts requestPermission, which
 * recurses on the shrinking list. Each grant or skipped entry removes the head and moves on, and
 * an empty list calls gainSuccess. A denial shows a dialog offering the app settings or cancel,
 * and cancel calls gainFaild. The dialog is built from the context that test stores, so test must
 * run before requestPermission is reached.
 */
package com.g4b.g4bidssdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.blankj.utilcode.util.PermissionUtils;
import com.g4b.g4bidssdk.custom.CustomDialog.Builder;
import com.g4b.g4bidssdk.gainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class G4bPermissionUtil {
    String permissions;
    Context context;

    final void requestPermission(List<String> list, final gainHandler handler){
        if (list.size()>0){
            // Entries whose name contains one of these strings are dropped without asking. indexOf
            // matches substrings, so the FLASH check also skips android.permission.FLASHLIGHT. The
            // check is case-sensitive, so READ_EXTERNAL_STORAGE does not match the lowercase
            // entry.
            if(list.get(0).indexOf("android.permission.RECORD_VIDEO") != -1 ||
                    list.get(0).indexOf("android.permission.UPDATE_DEVICE_STATS") != -1||
                    list.get(0).indexOf("android.permission.MOUNT_UNMOUNT_FILESYSTEMS") != -1||
                    list.get(0).indexOf("android.permission.read_external_storage") != -1||
                    list.get(0).indexOf("android.permission.RUN_INSTRUMENTATION") != -1||
                    list.get(0).indexOf("android.permission.INTERACT_ACROSS_USERS_FULL") != -1||
                    list.get(0).indexOf("android.permission.FLASH") != -1){
                list.remove(0);
                requestPermission(list, handler);
            }else
            {
                // Only the head permission is requested. Its callback either advances to the next
                // entry or stops the chain, so the user sees one system prompt at a time.
                PermissionUtils.permission(new String[]{list.get(0)}).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // list is the same List object that test built, so removing the head here
                        // shrinks it for the recursive call.
                        list.remove(0);
                        requestPermission(list, handler);
                    }
                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        Log.d("G4bPermissionUtil","permissionsDeniedForever:"+permissionsDeniedForever);
                        Log.d("G4bPermissionUtil","permissionsDenied:"+permissionsDenied);
                        // The first denied name is looked up in permissionHashMap to put its label
                        // into the dialog message. A name absent from the table leaves the label
                        // null, and concatenation prints it as "null".
                        String permission = (String) permissionHashMap().get(permissionsDenied.get(0));
                        Builder builder = new Builder(context);
                        builder.setMessage("在设置-应用-市民证书-权限中开启"+permission+"权限，以正常使用市民证书功能");
                        builder.setTitle("权限申请");
                        builder.setPositiveButton("去设置",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Going to settings dismisses the dialog without calling
                                        // either handler method, so the chain ends here.
                                        PermissionUtils.openAppSettings();
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // 取消
                                        handler.gainFaild();
                                    }
                                });
                        builder.create().show();
                    }
                }).request();
            }
        }else {
            // Reached once the list is empty, including when test found nothing to request.
            handler.gainSuccess();
        }
    }
    // 权限表
    public HashMap permissionHashMap() {
        // Builds a fresh raw map from permission name to display label on each call. Keys are
        // case-sensitive, so the lowercase read_external_storage entry is separate from
        // READ_EXTERNAL_STORAGE.
        HashMap permission = new HashMap();
        permission.put("android.permission.INTERNET","网络权限");
        permission.put("android.permission.ACCESS_NETWORK_STATE","获取网络信息状态");
        permission.put("android.permission.ACCESS_WIFI_STATE","访问Wi-Fi网络状态信息");
        permission.put("android.permission.READ_PHONE_STATE","读取电话状态");
        permission.put("android.permission.WRITE_EXTERNAL_STORAGE","写入外部存储");
        permission.put("android.permission.READ_SMS","读取短信");
        permission.put("android.permission.READ_EXTERNAL_STORAGE","读取扩展存储器");
        permission.put("android.permission.CAMERA","访问摄像头");
        permission.put("android.permission.RECORD_AUDIO","录制音频");
        permission.put("android.permission.RECORD_VIDEO","录制音频");
        permission.put("android.permission.UPDATE_DEVICE_STATS","更新设备状态");
        permission.put("android.permission.MOUNT_UNMOUNT_FILESYSTEMS","挂载、卸载外部文件系统");
        permission.put("android.permission.FLASHLIGHT","访问闪光灯");
        permission.put("android.permission.EXPAND_STATUS_BAR","扩展或收缩状态栏");
        permission.put("android.permission.VIBRATE","振动设备");
        permission.put("android.permission.READ_CONTACTS","读取联系人权限");
        permission.put("com.android.browser.permission.READ_HISTORY_BOOKMARKS","读取浏览器收藏夹和历史记录");
        permission.put("android.permission.CHANGE_WIFI_STATE","改变Wi-Fi连接状态");
        permission.put("android.permission.NFC","执行NFC近距离通讯操作");
        permission.put("android.permission.read_external_storage","读取外部存储");
        permission.put("android.permission.RUN_INSTRUMENTATION","允许应用程序开始运行某个包");
        permission.put("android.permission.WAKE_LOCK","允许应用程序在手机锁屏后进程仍然运行");
        permission.put("android.permission.ACCESS_FINE_LOCATION","允许应用程序通过GPS获取精确的位置信息");
        permission.put("android.permission.ACCESS_COARSE_LOCATION","通过WiFi或移动基站获取粗略的位置信息");
        permission.put("android.permission.BLUETOOTH","蓝牙权限");
        permission.put("android.permission.BLUETOOTH_ADMIN","网络权限");
        permission.put("android.permission.INTERACT_ACROSS_USERS_FULL","网络权限");
        permission.put("com.android.launcher.permission.INSTALL_SHORTCUT","网络权限");
        return permission;
    }

    // 请求权限
    public void test(Context context, final gainHandler handler){
        this.context = context;
        StringBuilder sb = new StringBuilder();
        List<String> list = new ArrayList<>();
        // getPermissions lists the permissions declared in the app's manifest. Those already
        // granted are filtered out, so only missing ones are requested.
        List<String> declaredPermissions = PermissionUtils.getPermissions();
        Log.d("G4bPermissionUtil","list:"+declaredPermissions);
        for (int i = 0; i < declaredPermissions.size(); i++) {
            if(!PermissionUtils.isGranted(declaredPermissions.get(i))){
                list.add(declaredPermissions.get(i));
            }
        }
        Log.d("G4bPermissionUtil","mustDynamicApply:"+list);
        requestPermission(list, handler);
    }

}
