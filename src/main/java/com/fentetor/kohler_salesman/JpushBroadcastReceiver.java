/*
 * Turns JPush notification broadcasts into app-level events carrying the payload's "type" and the
 * notification id. A received notification is rebroadcast with action string
 * "com.fentetor.kohler_salesman.MainActivity" only while the app has a task. An opened one either
 * launches the app with the same extras or is rebroadcast, and is then cleared. The "action" extra
 * tells listeners whether the notification was only received ("receiver") or tapped ("open").
 * isAppRuning chooses between the two paths.
 */
package com.fentetor.kohler_salesman;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

import java.util.List;

/**
 *  自定义接收器
 */

public class JpushBroadcastReceiver extends BroadcastReceiver {

    /**
     * Used both to build the launch intent and to recognise this app's own tasks.
     */
    private static final String packageName = "com.fentetor.kohler_salesman";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String extraData = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // getInt yields 0 when the extra is absent.
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            String type="";
            try {
                // A missing or malformed JSON payload throws here, so nothing is rebroadcast for
                // that received notification; optString gives "" when "type" is absent.
                JSONObject jsonType = new JSONObject(extraData);
                type = jsonType.optString("type");
                if (isAppRuning(context)) {
                    Intent intent_broadcast = new Intent("com.fentetor.kohler_salesman.MainActivity");
                    intent_broadcast.putExtra("action", "receiver");
                    intent_broadcast.putExtra("type", type);
                    intent_broadcast.putExtra("id",notificationId);
                    context.sendBroadcast(intent_broadcast);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String type="";
            try {
                JSONObject jsonType = new JSONObject(extraData);
                // On a parse failure type stays "", but the open handling below still runs.
                type = jsonType.optString("type");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!isAppRuning(context)) {
                try {
                    //应用未运行时，启动程序
                    Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    notificationIntent.putExtra("action", "open");
                    notificationIntent.putExtra("type", type);
                    notificationIntent.putExtra("id",notificationId);
                    context.getApplicationContext().startActivity(notificationIntent);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Intent intent_broadcast = new Intent("com.fentetor.kohler_salesman.MainActivity");
                intent_broadcast.putExtra("action", "open");
                intent_broadcast.putExtra("type", type);
                intent_broadcast.putExtra("id",notificationId);
                context.sendBroadcast(intent_broadcast);
            }
            //清除该通知
            JPushInterface.clearNotificationById(context, notificationId);
        }
    }
    //判断当前程序是否正在运行
    private boolean isAppRuning(Context context) {
        //获得ActivityManager服务的对象
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得正在运行的task列表
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(50);
        //遍历
        for (ActivityManager.RunningTaskInfo rti : list) {
            //找到当前应用的task
            if (rti.topActivity.getPackageName().equals(packageName) || rti.baseActivity.getPackageName().equals(packageName)) {
                // A task counts as this app's when its top or base activity is in the package;
                // only the first 50 tasks are checked.
                return true;
            }
        }
        return false;
    }

}
