/*
 * Initializes process-wide libraries when each app process starts and exposes shared static state,
 * such as the user model and the WeChat API handle, to the rest of the app. onCreate sets up
 * xUtils, gives secondary processes their own WebView data directory on Android P and later,
 * registers with WeChat, starts the X5 WebView environment and then JPush. getProcessName supports
 * the WebView step by finding the current process name.
 */
package com.fentetor.kohler_salesman;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.fentetor.kohler_salesman.model.UserModel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import org.xutils.x;

public class AppApplication extends Application {
    /**
     * Created when the class loads, so every caller shares this one object.
     */
    public static UserModel userModel = new UserModel();
    public static IWXAPI wx_api;
    private static AppApplication instance;
    public static final String KL = "4";
    public static final String SPP = "3";
    public static final String JD = "6";
    public static final String NWD = "7";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG);
        // Set only here, so getInstance returns null before the application object is created.
        instance = this;
        // 非主进程使用单独的 WebView 数据目录
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P and later refuse one WebView data directory shared by several processes,
            // so a process such as "com.fentetor.kohler_salesman:remote" gets its name as suffix
            // while the main process keeps the default.
            String processName = getProcessName(this);
            String packageName = BuildConfig.APPLICATION_ID;
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        //微信相关
        wx_api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wx_api.registerApp(WX_APP_ID);
        // 初始化 TBS (X5 内核)
        QbSdk.initX5Environment(this, null);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // 设置开启显示在通知栏的最大通知数
        JPushInterface.setLatestNotificationNumber(this, 3);


    }

    /**
     * Matches this process's pid against the running-process list; returns null for a null context
     * or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

}
