// Stand-in for the WeChat open SDK: makes an IWXAPI for one app id. Registering that same id
// records it in the SharedPreferences named "WXAPI" (key "registered_app_id"); nothing talks to
// WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId, checkSignature);
    }

    private static class LocalWXAPI implements IWXAPI {
        private final Context context;
        private final String appId;
        private final boolean checkSignature;

        LocalWXAPI(Context context, String appId, boolean checkSignature) {
            this.context = context;
            this.appId = appId;
            this.checkSignature = checkSignature;
        }

        @Override
        public boolean registerApp(String id) {
            if (id == null || !id.equals(appId)) {
                return false;
            }
            context.getSharedPreferences("WXAPI", Context.MODE_PRIVATE).edit()
                    .putString("registered_app_id", id).apply();
            return true;
        }
    }
}
