/*
 * Exposes methods to page JavaScript through DSBridge. Each @JavascriptInterface method runs when
 * the page calls it by name, and it either returns a value directly (synchronous) or answers later
 * through a CompletionHandler (asynchronous). The navigation methods open CommonWebActivity with
 * TITLE and WEB_URL extras built from the logged-in user held in AppApplication.userModel. logOut
 * wipes that state and returns to LoginActivity, and the remaining methods return fixed or echoed
 * strings or report progress. All of this work runs against the single Activity passed to the
 * constructor.
 */
package com.fentetor.kohler_salesman.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.activity.LoginActivity;
import com.fentetor.kohler_salesman.model.UserModel;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    /**
     * Host used as the Context for every Intent, analytics event and preference access; logOut
     * also finishes it.
     */
    private Activity activity;

    public JsApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * 跳转到品牌专家页面
     */
    @JavascriptInterface
    public String toAskQuestion(Object msg) throws JSONException {
        // The analytics event is recorded before navigation, so it counts every bridge call that
        // reaches here. AppApplication.userModel must be non-null, because its id is concatenated
        // into the page address.
        MobclickAgent.onEvent(activity, "question_center");
        Intent toWebActivity = new Intent(activity, CommonWebActivity.class);
        toWebActivity.putExtra("TITLE", "品牌专家");
        toWebActivity.putExtra("WEB_URL", "http://portal.example/sub/v3/zj-list.html?member_id=" + AppApplication.userModel.getId());
        toWebActivity.putExtra("IS_WEB_RELOAD_ABLE", true);
        activity.startActivity(toWebActivity);
        return "";
    }

    /**
     * 跳转到提现页面
     */
    @JavascriptInterface
    public void toGetCash(Object msg, final CompletionHandler<String> handler) {
        MobclickAgent.onEvent(activity, "get_money");
        Intent toWebActivity = new Intent(activity, CommonWebActivity.class);
        toWebActivity.putExtra("TITLE", "提现");
        // The page receives both the member id and the brand id of the current user as query
        // parameters.
        toWebActivity.putExtra("WEB_URL", "http://portal.example/sub/v3/tx.html?member_id=" + AppApplication.userModel.getId() + "&&brand_id=" + AppApplication.userModel.getBrand_id());
        activity.startActivity(toWebActivity);
        // The JS callback completes right after the activity starts, so this string only confirms
        // the jump and carries no result from the cash page.
        handler.complete("跳转积分提现");
    }

    /**
     * 跳转扫码下单订单提交页面
     */
    @JavascriptInterface
    public String toCommitOrder(Object msg) throws JSONException {
        MobclickAgent.onEvent(activity, "submit_order");
        Intent toWebActivity = new Intent(activity, CommonWebActivity.class);
        toWebActivity.putExtra("TITLE", "提交订单");
        toWebActivity.putExtra("WEB_URL", "http://portal.example/sub/v3/submit.html");
        activity.startActivity(toWebActivity);
        return "";
    }

    /**
     * 注销登录
     */
    @JavascriptInterface
    public String logOut(Object msg) throws JSONException {
        // The shared user model is replaced rather than set to null, so code reading
        // AppApplication.userModel afterwards gets an empty object instead of a
        // NullPointerException.
        AppApplication.userModel = new UserModel();
        SharedPreferences share = JsApi.this.activity.getSharedPreferences("APP_NAME", 0);
        SharedPreferences.Editor editor = share.edit();
        // Clears every key in the APP_NAME preferences file, not only login fields; apply writes
        // asynchronously.
        editor.clear();
        editor.apply();
        //清除推送的相关信息
        JPushInterface.setAlias(activity, "", null);
        // An empty alias and an empty tag set clear what was registered with JPush for the
        // previous user; null means no result callback.
        JPushInterface.setTags(activity, new HashSet(), null);
        //重新进入登录页面
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // Finishing the host removes it from the back stack, so Back from the login screen does
        // not return to this page.
        activity.finish();
        return "";
    }

    @JavascriptInterface
    public String openNewWebView(Object msg) {
        // Expects msg to be JSON text such as {"title":"Help","url":"..."}. Unparsable input is
        // logged and returns an empty string without navigating. optString yields an empty string
        // for a missing key, so a missing url still opens the activity with an empty address.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        Intent toWebActivity = new Intent(activity, CommonWebActivity.class);
        toWebActivity.putExtra("TITLE", jsonObject.optString("title"));
        toWebActivity.putExtra("WEB_URL", jsonObject.optString("url"));
        activity.startActivity(toWebActivity);
        return "";
    }


    class Config {
        protected String title;
        protected String url;
    }

    @JavascriptInterface
    public String testSyn(Object msg) {
        // The returned string goes straight back to the JS caller, e.g. "hi" returns "hi［syn
        // call］".
        return msg + "［syn call］";
    }

    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete(msg + " [ asyn call]");
    }

    @JavascriptInterface
    public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {//no arg asyn interaction
        // msg is ignored; the handler completes with a fixed string.
        handler.complete("testNoArgAsyn   called [ asyn call]");
    }

    public String testNever(Object msg) throws JSONException {//no Javascript call
        // Casts msg to JSONObject, so any other type throws ClassCastException, and getString
        // throws JSONException if the "msg" key is absent.
        JSONObject jsonObject = (JSONObject) msg;
        String text = jsonObject.getString("msg");
        return text + "[ never call]";
    }

    @JavascriptInterface
    public void callProgress(Object msg, final CompletionHandler<Integer> handler) {
        // Sends count as progress data on each one-second tick and then decrements it, giving 10,
        // 9, 8 and so on. setProgressData keeps the JS callback open for more values, while
        // complete(0) in onFinish ends it.
        final CountDownTimer timer = new CountDownTimer(11000, 1000) {
            int count = 10;

            @Override
            public void onTick(long millisUntilFinished) {
                handler.setProgressData(count--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        };
        timer.start();
    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {  //no arg syn interaction with return value.
        return "testNoArgSyn called [ syn call]";
    }
}
