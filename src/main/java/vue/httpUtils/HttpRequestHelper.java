/*
 * Sends the version-update request by turning the two type values into form fields and posting
 * them to Contants.URL_Host_Updata, with no extra headers and no JSON body.
 */
package vue.httpUtils;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

import vue.application.Contants;

/**
 * HttpRequestHelper  http请求工具类帮助类.
 */
public class HttpRequestHelper {
    public static void postVersionUpdate(String appType, String  appSysType, RequestCallBack<HttpResponseBeanUp> callBack) {
         Map<String, String> mapBody = HttpPackageParams.packageVersionUpdate(appType, appSysType);
        HttpRequestUtils.xHttpPost(Contants.URL_Host_Updata, null, mapBody, null, callBack);
    }

}
