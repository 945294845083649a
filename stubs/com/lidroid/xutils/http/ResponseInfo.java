// Stand-in for xUtils 2's ResponseInfo (xUtils is not served by any registry here): carries the
// response of one request to the success callback. Only what the app and HttpHelper use.
package com.lidroid.xutils.http;

/**
 * 请求的响应结果
 */
public class ResponseInfo<T> {

    /**
     * 响应的内容
     */
    public T result;

    /**
     * Holds only the result, while xUtils's ResponseInfo also gives the status code and headers.
     */
    public ResponseInfo(T result) {
        this.result = result;
    }
}
