// Stand-in for xUtils' com.lidroid.xutils.exception.HttpException (xUtils is not served by any registry).
package com.lidroid.xutils.exception;

/**
 * 请求失败：HTTP 状态码不是 2xx，或连接、读写出错。
 */
public class HttpException extends Exception {

    /**
     * No status code is kept, unlike xUtils' getExceptionCode; the status line is only in the
     * message.
     */
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
