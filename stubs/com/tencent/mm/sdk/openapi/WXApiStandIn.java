// Stand-in for the WeChat open SDK's IWXAPI implementation. Billing: a pay request is never paid.
// Like WeChat after a pay screen, sendReq opens the app's <package>.wxapi.WXPayEntryActivity with
// the answer in the intent; that answer is always "cancelled by the user" (errCode -2), and
// handleIntent hands it to the activity's handler as a PayResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {

    /** The lowest WeChat version the pay screens accept (they compare with 570425345). */
    private static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

    private static final String KEY_COMMAND = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String KEY_PREPAY_ID = "_wxapi_payresp_prepayid";
    private static final String KEY_EXT_DATA = "_wxapi_payresp_extdata";

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return PAY_SUPPORTED_SDK_INT;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        PayReq pay = (PayReq) req;
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
        intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        intent.putExtra(KEY_ERR_STR, "cancelled");
        intent.putExtra(KEY_PREPAY_ID, pay.prepayId);
        intent.putExtra(KEY_EXT_DATA, pay.extData);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(KEY_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.errStr = intent.getStringExtra(KEY_ERR_STR);
        resp.prepayId = intent.getStringExtra(KEY_PREPAY_ID);
        resp.extData = intent.getStringExtra(KEY_EXT_DATA);
        handler.onResp(resp);
        return true;
    }
}
