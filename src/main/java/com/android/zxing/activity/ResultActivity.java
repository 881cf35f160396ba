/*
 * Lets the user type a terminal number, optionally checks it with a server, and passes the result
 * on over EventBus. initView must run first, because it replaces bridgeBean with the one parsed
 * from the "jsonData" intent extra, and later steps read and change that bean. commitClick trims
 * the input and calls checkCode. checkCode writes the code into the bean's weburl, then posts the
 * bean at once or only after the server answers with status "0". The back key and the title-left
 * button close the screen.
 */
package com.android.zxing.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetia.chd.android.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import vue.activity.Vue_BaseActivity;
import vue.mouble.BridgeBean;
import vue.mouble.CheckCodeBean;
import vue.mouble.EventBean;
import vue.tools.GsonUtil;

public class ResultActivity extends Vue_BaseActivity {

    BridgeBean bridgeBean = new BridgeBean();

    @Override
    protected int getLayout() {
        return R.layout.activity_result;
    }

    @Override
    protected void initView() {
        bridgeBean = GsonUtil.GsonToBean(getIntent().getStringExtra("jsonData"), BridgeBean.class);
        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        tv_titleName.setText("" + bridgeBean.getTitle());
    }

    @Override
    protected void initDatas() {
    }


    public void commitClick(View view) {
        String content = ((TextView) findViewById(R.id.et_content)).getText().toString().trim();
        if ("".equals(content)) {
            Toast.makeText(mContext, "终端号为空", Toast.LENGTH_SHORT).show();
            return;
        }
        checkCode(content);
    }

    public void checkCode(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("stakeNo", content);

        String weburl = bridgeBean.getWeburl();
        // Any earlier query string is cut off before the code is appended, so resubmitting does
        // not stack code parameters. For example, "h/p?code=A" becomes "h/p", then
        // "h/p?code=B&chargeMode=2". A URL with no "code=", such as "h/p?x=1", becomes
        // "h/p?x=1&code=B&chargeMode=2".
        if (weburl.contains("code=")) {
            bridgeBean.setWeburl(weburl.split("\\?")[0]);
        }
        bridgeBean.setWeburl(bridgeBean.getWeburl() + (bridgeBean.getWeburl().contains("?") ? "&" : "?") + "code=" + content + "&chargeMode=2");

        // With no request URL, the check is skipped and the bean is posted directly.
        if (bridgeBean.getRequesturl() == null || bridgeBean.getRequesturl().isEmpty()) {
            scanGoOn(bridgeBean);
            return;
        }

        OkGo.<String>post(bridgeBean.getRequesturl()) // 请求方式和请求url
                .params(params)// 请求参数
                .retryCount(0)//请求重连次数
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A null or unparsable body, or a missing status, throws inside this block
                        // and shows the failure toast.
                        try {
                            CheckCodeBean bean = GsonUtil.GsonToBean(response.body(), CheckCodeBean.class);
                            if (bean.getStatus().equals("0")) {
                                scanGoOn(bridgeBean);
                            } else {
                                Toast.makeText(mContext, "" + bean.getInfo(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(mContext, "验证终端号失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 通过 EventBus 发送扫码结果
     */
    public void scanGoOn(BridgeBean bean) {
        try {
            EventBean<BridgeBean> eventBean = new EventBean<BridgeBean>(1);
            eventBean.setBean(bean);
            EventBus.getDefault().post(eventBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_titleLeft) {
            finish();
        }
        // The base handler still runs after finish() for every view, including the left title
        // button.
        super.onClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
