/*
 * Carries the string response of a successful POST together with the HTTP client instance that
 * sent it.
 */
package vue.httpUtils;

import com.lidroid.xutils.http.ResponseInfo;

import java.io.Serializable;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpBean  响应实体封装.
 */
public class HttpResponseBeanUp implements Serializable {

    public ResponseInfo<String> responseInfo;
    public DefaultHttpClient defaultHttpClient;
}
