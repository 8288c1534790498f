// Stand-in for the WeChat open SDK's PayReq (com.tencent.mm.sdk.modelpay): the pay order the pay
// screens fill in. Billing: sending it never pays.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
