/*
 * Sends an asynchronous POST through xUtils and passes its progress to a caller callback typed on
 * HttpResponseBeanUp. Headers, form fields and an optional JSON body are copied into one
 * RequestParams, and a fresh HttpUtils sends it. The callback forwards start, progress and failure
 * unchanged, and wraps a success into a bean that holds both the raw String response and the
 * client that sent it.
 */
package vue.httpUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestUtils {


    //xUtils异步post请求
    public static void xHttpPost(String url, Map<String, String> headerMap,
                                 Map<String, String> parameter, String bodyJsonStr,
                                 RequestCallBack<HttpResponseBeanUp> callBack) {
        // Each of the three inputs is optional, and a null map or string is skipped. A call with
        // all three null posts a request with no headers and no body.
        RequestParams requestParams = new RequestParams();
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                requestParams.addHeader(key, headerMap.get(key));
            }
        }
        if (parameter != null) {
            for (String key : parameter.keySet()) {
                requestParams.addBodyParameter(key, parameter.get(key));
            }
        }
        if (bodyJsonStr != null) {
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(bodyJsonStr, "utf-8");
                stringEntity.setContentEncoding("UTF-8");
                stringEntity.setContentType("application/json");
                requestParams.setBodyEntity(stringEntity);
            } catch (UnsupportedEncodingException e) {
                // If the UTF-8 encoding is rejected, the trace is printed and the request is still
                // sent, only without the JSON body.
                e.printStackTrace();
            }
        }
        // A new client is made for each call, so the client handed back on success served only
        // this request. The 30000 ms timeout with zero retries allows a single attempt.
        final HttpUtils httpUtils = new HttpUtils(30000);
        httpUtils.configRequestRetryCount(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // With a null callBack the request still runs, but every event is dropped.
                        if (callBack != null) {
                            callBack.onStart();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        if (callBack != null) {
                            callBack.onLoading(total, current, isUploading);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (callBack != null) {
                            HttpResponseBeanUp bean = new HttpResponseBeanUp();
                            bean.responseInfo = responseInfo;
                            bean.defaultHttpClient = (DefaultHttpClient) httpUtils
                                    .getHttpClient();
                            // The wrapper has no response of its own and carries only the bean as
                            // its result. Status and body are read from bean.responseInfo.
                            ResponseInfo<HttpResponseBeanUp> beanResponseInfo = new ResponseInfo<HttpResponseBeanUp>(
                                    null, bean, false);
                            callBack.onSuccess(beanResponseInfo);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (callBack != null) {
                            callBack.onFailure(error, msg);
                        }

                    }
                });
    }


}
