/*
 * Receives responses from the IWXAPI and forwards each one as a broadcast with action
 * "sendauthresult". The broadcast carries the int extra "errcode" and, for an approved
 * SendAuth.Resp, the string extra "code". Intents reach the API from both onCreate and
 * onNewIntent, and the activity finishes after any response.
 */
package com.dranetia.chd.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dranetia.chd.android.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_weixin_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent rather than the one that started the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Intent intent = new Intent("sendauthresult");
        // Every branch puts errcode and broadcasts; only the ERR_OK case can add another extra.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                //这里设置错误信息
                intent.putExtra("errcode", baseResp.errCode);
                sendBroadcast(intent);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                intent.putExtra("errcode", baseResp.errCode);
                sendBroadcast(intent);
                break;
            case BaseResp.ErrCode.ERR_OK://用户同意
                // An OK response of any other type is broadcast with errcode alone.
                if (baseResp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    intent.putExtra("code", code);
                }
                intent.putExtra("errcode", baseResp.errCode);
                sendBroadcast(intent);
                break;
            default:
                intent.putExtra("errcode", baseResp.errCode);
                sendBroadcast(intent);
                break;
        }
        // Runs after every response, including codes not listed above, so the activity never stays
        // open.
        finish();
    }
}
