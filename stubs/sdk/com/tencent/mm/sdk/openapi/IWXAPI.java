// Stand-in for the WeChat open SDK: the API object the app registers its app id with.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
