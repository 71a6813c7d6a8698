/*
 * Wraps the xUtils POST call: it sends the given parameters, logs the raw response body, and
 * forwards the text or the error to an HttpCallback, while cancellation and completion are
 * ignored.
 */
package com.fentetor.kohler_salesman.util;

import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {

    public static void getPostData(RequestParams param, final HttpCallback httpCallback) {

        x.http().post(param, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                // Logs the full response under the tag AppHttpUtil before handing it on.
                Log.i("AppHttpUtil", result);
                httpCallback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpCallback.onError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    abstract class HttpCallback {
        abstract void onSuccess(String backDate);

        abstract void onError(Throwable ex);
    }
}
