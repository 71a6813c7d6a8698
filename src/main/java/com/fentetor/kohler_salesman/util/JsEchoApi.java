/*
 * Echoes whatever JavaScript sends back unchanged, through the asynchronous callback in asyn or as
 * the direct return value of syn.
 */
package com.fentetor.kohler_salesman.util;

import android.webkit.JavascriptInterface;

import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class JsEchoApi {
    @JavascriptInterface
    public void asyn(Object msg, CompletionHandler handler) {
        handler.complete(msg);
    }


    @JavascriptInterface
    public Object syn(Object msg) throws JSONException {
        return msg;
    }


}
