// Stand-in for the xUtils HTTP library (not served by any registry): a finished response.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
