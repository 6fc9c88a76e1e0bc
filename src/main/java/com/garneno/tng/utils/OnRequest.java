/*
 * Callback contract for one load of T: a start signal, three distinct failure kinds, and
 * completion with the data.
 */
package com.garneno.tng.utils;

public interface OnRequest<T> {
    void onStartLoad();

    void onTimeOut();

    void onError();

    void onNoInternet();

    void onComplete(T data);
}
