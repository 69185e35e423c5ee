// Stand-in for the WeChat OpenSDK: com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI.
// WeChat is not available here: sendReq only keeps the request in lastRequest (a test reads it);
// no payment happens and no answer comes back.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    /** The last request handed to any IWXAPI from this factory. */
    public static volatile BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                return true;
            }
        };
    }
}
