/*
 * Static helpers that route every GET and POST through one shared AsyncHttpClient, so all requests
 * share its 11-second timeout. It also holds server addresses and package constants, and encodes a
 * Bitmap as a Base64 PNG string. Overloads differ only in their parameters and handler type. Each
 * overload forwards straight to the matching client call, and the result arrives asynchronously in
 * the handler.
 */
package com.garneno.tng.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.ByteArrayOutputStream;

public class HttpUtil {
    /**
     * One client for the whole process. Settings changed on it through getClient affect every
     * later request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    public static final String HTTP_SERVER = "http://api.vendor.example/";
    public static final String HTTP_SERVER2 = "http://api.vendor.example/android/userapi.ashx";
    public static final String HTTP_AMR_SERVER = "http://voice.vendor.example/";
    public static final String packgName = "com.garneno.tng";
    public static final String apkName = "tng_new";


    static {
        // Runs once, when the class loads, so the timeout is in place before any helper sends a
        // request. The value is in milliseconds.
        client.setTimeout(11000);
    }


    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void get(String url, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.get(url, jsonHttpResponseHandler);
    }

    public static void get(String url, RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.get(url, params, jsonHttpResponseHandler);
    }

    public static void get(String url, BinaryHttpResponseHandler binaryHttpResponseHandler) {
        client.get(url, binaryHttpResponseHandler);
    }

    /**
     * Exposes the shared client itself, not a copy.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * 利用RequestParams实现post请求
     */
    public static void post(String urlString, RequestParams params, ResponseHandlerInterface res)
    {
        client.post(urlString, params, res);
    }
    /**
     * Compresses to PNG, which is lossless, so the quality value of 100 has no effect.
     * Base64.DEFAULT wraps the output with line breaks. A null bitmap throws NullPointerException.
     */
    public static String BitmapToString(Bitmap bit) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] b = os.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


}
