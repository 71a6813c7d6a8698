/*
 * Shows a local asset page in a DSBridge DWebView and exchanges calls with it. Two native API
 * objects are registered before the page loads, one in the default namespace and one under echo.
 * When a page finishes, the member id is sent through the set_memberID handler, and resume and
 * back-key events are forwarded as onViewResume and onViewBack; every return value is ignored.
 */
package com.fentetor.kohler_salesman.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.BuildConfig;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.util.JsApi;
import com.fentetor.kohler_salesman.util.JsEchoApi;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class DesignerWebViewActivity extends FragmentActivity {
    @ViewInject(R.id.d_webview)
    private DWebView d_webview;
    @ViewInject(R.id.designer_activity)
    private RelativeLayout designer_activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer);
        x.view().inject(this);
        // Remote debugging of web contents is turned on only in debug builds.
        DWebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        d_webview.addJavascriptObject(new JsApi(this), null);
        d_webview.addJavascriptObject(new JsEchoApi(), "echo");
        d_webview.loadUrl("file:///android_asset/index.html");
        d_webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after each finished page, so the page gets the current user's id once it
                // can answer handler calls.
                d_webview.callHandler("set_memberID", new Object[]{AppApplication.userModel.getId()}, new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        d_webview.callHandler("onViewResume", new Object[]{}, new OnReturnValue<String>() {
            @Override
            public void onValue(String retValue)
            {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event is forwarded, not auto-repeats; returning false leaves the
        // key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            d_webview.callHandler("onViewBack", new Object[]{}, new OnReturnValue<String>() {
                @Override
                public void onValue(String retValue) {
                }
            });
        }
        return false;
    }


}
