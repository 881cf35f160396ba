/*
 * Receives a payment response through the IWXAPI and posts an EventBean of type 2 to the default
 * EventBus, with result true only when errCode is ERR_OK; it then finishes. The back key, or a
 * click on a view with id rl_titleLeft, also just finishes the activity.
 */
package com.dranetia.chd.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dranetia.chd.android.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import vue.mouble.EventBean;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    /**
     * Holds the last response's errCode; it stays ERR_USER_CANCEL until a response arrives.
     */
    private int result = BaseResp.ErrCode.ERR_USER_CANCEL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        initView();
    }

    private void initView() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets later getIntent() calls see the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        result = resp.errCode;
        // 2: pay result event
        EventBean eb = new EventBean(2);
        // Any code other than ERR_OK, cancel included, posts false.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            eb.setResult(true);
        } else {
            eb.setResult(false);
        }
        EventBus.getDefault().post(eb);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_titleLeft) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            // Returning true marks the back key as consumed; other keys return false.
            return true;
        }
        return false;
    }
}
