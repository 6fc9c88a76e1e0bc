/*
 * Application subclass that sets up FileDownloader once when the process starts, before any
 * download runs.
 */
package com.garneno.tng;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * 应用入口：FileUtils 下载前需要 FileDownloader 已初始化
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setup(this);
    }
}
