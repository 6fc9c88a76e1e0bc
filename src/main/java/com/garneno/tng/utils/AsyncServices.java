/*
 * Sends one form POST per execute call and hands the reply text back to the caller. When the
 * loading flag is set, a LoadingDialog stays up until the request ends. HttpUtil.post's handler is
 * bound to the main Looper, so success and failure both run finish() on the UI thread. finish()
 * closes any dialog before calling the caller's OnResult.
 */
package com.garneno.tng.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.garneno.tng.R;
import com.garneno.tng.dialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

/**
 * Posts "a=1&b=2" as form fields, each value percent-decoded (a caller encodes one that may hold '&');
 * the reply text (or "" on failure) goes to OnResult on the main thread.
 */
public class AsyncServices {
    private Context context;
    private boolean loading;
    private LoadingDialog loadingDialog;

    public interface OnResult<T> {
        void onResult(T result);
    }

    public AsyncServices(Context context, State state, boolean loading) {
        this.context = context;
        this.loading = loading;
    }

    public void execute(String url, String params, final OnResult<String> onResult) {
        RequestParams rp = new RequestParams();
        if (params != null) {
            // Example "a=1&&b": "a" gets "1", the empty piece is skipped, and "b" gets "". Only
            // the first '=' splits, so "k=x=y" gives "x=y".
            for (String item : params.split("&")) {
                if (item.length() == 0)
                    continue;
                int i = item.indexOf('=');
                if (i == -1)
                    rp.put(item, "");
                else
                    rp.put(item.substring(0, i), Uri.decode(item.substring(i + 1)));
            }
        }
        if (loading) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(context.getString(R.string.wait_response), R.mipmap.round_spinner_fade_07);
            loadingDialog.show();
        }
        // The main Looper makes the callbacks run on the UI thread even when execute is called
        // from another thread.
        HttpUtil.post(url, rp, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // A null body becomes ""; otherwise the body is decoded as UTF-8.
                finish(onResult, body == null ? "" : new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                Logger.e("AsyncServices", url + " " + error);
                finish(onResult, "");
            }
        });
    }

    private void finish(OnResult<String> onResult, String text) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so a later finish() does not dismiss the same dialog again.
            loadingDialog = null;
        }
        onResult.onResult(text);
    }
}
