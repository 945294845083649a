// Stand-in for xUtils 2's HttpException (xUtils is not served by any registry here): the error
// that HttpHelper hands to its failure callback. Only what the app and HttpHelper use.
package com.lidroid.xutils.exception;

/**
 * 网络请求失败时的异常
 */
public class HttpException extends Exception {

    /**
     * Holds no status code, unlike xUtils, whose HttpException also offers getExceptionCode().
     */
    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
