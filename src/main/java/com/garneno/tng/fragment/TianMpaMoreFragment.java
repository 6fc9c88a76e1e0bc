/*
 * Shows the multi-device Tianditu map in a WebView loaded from a bundled HTML page. The chosen
 * imei and the user's sortID are passed in the URL query. The title bar's right button reloads the
 * page, and the WebView follows the fragment's resume, pause and destroy.
 */
package com.garneno.tng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garneno.tng.R;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.ui.DiskActivity;

/**
 * 天地图多设备监控: the page assets/td_more.html loads the user's devices and draws them, centred on
 * the device chosen in DiskActivity.
 */
public class TianMpaMoreFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tian_more, container, false);
        webView = view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // The page runs JavaScript to load and draw the devices, so scripts must be enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // DOM storage is turned on so the page can use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        // With a WebViewClient set, navigations stay inside this WebView instead of going to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // This replaces any listener another tab put on the shared txtRight, as in the other
        // monitor fragments.
        DiskActivity.txtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        loadPage();
        return view;
    }

    /**
     * With currImei "123" and sortId "7", the URL ends "td_more.html?imei=123&sortID=7". Neither
     * value is URL-encoded.
     */
    private void loadPage() {
        // The chosen device may have changed since the last load, so the query is built again.
        webView.loadUrl("file:///android_asset/td_more.html?imei=" + DiskActivity.currImei
                + "&sortID=" + UserImple.getInstance(getActivity()).getSortId());
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the fragment's view teardown, and it must not be used
        // afterwards.
        webView.destroy();
        super.onDestroyView();
    }
}
