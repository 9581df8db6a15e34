/*
 * Request callbacks; convert parses the raw result into onSuccess's T.
 */
package com.bravivan.yicloudstore.request;

public interface BaseRequestListener<T> {
    T convert(String result);
    void onStart();
    void onSuccess(T t);
    void onFail(Throwable throwable);
}
