// Stand-in for the WeChat OpenSDK: com.tencent.mm.opensdk.openapi.IWXAPI (registerApp, sendReq).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
