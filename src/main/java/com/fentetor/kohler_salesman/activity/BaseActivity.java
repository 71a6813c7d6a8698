/*
 * Base for the app's activities: it clears all JPush notifications on creation, reports resume and
 * pause to the Umeng analytics agent, and offers a one-permission request helper.
 * onPermissionRequests stores the listener, then answers at once if the permission is held, or
 * asks the system with request code 1. onRequestPermissionsResult routes code 1 back to that
 * stored listener. Only one listener is kept, so a newer request replaces the callback of an
 * earlier pending one.
 */
package com.fentetor.kohler_salesman.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushInterface.clearAllNotifications(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The onResume and onPause calls must stay paired so the agent can time each page visit.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /*调用系统的权限*/
    private OnBooleanListener onPermissionListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {//判断返回权限码
            // Only the first result is read, matching the one-element array sent below; an empty
            // array, as from a cancelled request, is reported as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//如果是同意，调用返回方法
                if (onPermissionListener != null)
                    onPermissionListener.onClick(true);
            } else {
                if (onPermissionListener != null)
                    onPermissionListener.onClick(false);
            }
        } else {
            // Other request codes go to the framework so their own requesters still get results.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * @param permission 权限名称
     * @param listener   结果回调
     * @Title: onPermissionRequests
     * @Description: 监听权限
     */
    public void onPermissionRequests(final String permission, final OnBooleanListener listener) {
        this.onPermissionListener = listener;
        Log.d("MainActivity", "0");
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {//没有授权，展示打开权限对话框
            Log.d("MainActivity", "1");
            // Both branches send the same request, so the rationale check does not change the
            // outcome.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        1);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        1);
            }
        } else {
            // Already granted, so the listener is called synchronously with true; unlike the
            // result path, this call needs a non-null listener.
            listener.onClick(true);
            Log.d("MainActivity", "2" + ContextCompat.checkSelfPermission(this, permission));
        }
    }

    /**
     * Receives true when the permission is granted and false when it is denied.
     */
    public interface OnBooleanListener {
        void onClick(boolean isdo);
    }
}
