// Stand-in for the WeChat OpenSDK: com.tencent.mm.opensdk.modelpay.PayReq, a payment request with the
// fields the app fills in.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
