// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). Billing: the API it
// makes never pays; see IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context);
    }
}
