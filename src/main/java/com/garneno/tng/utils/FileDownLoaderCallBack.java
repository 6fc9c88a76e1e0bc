/*
 * Contract for download events: progress, completion and error, each given the task that raised
 * it.
 */
package com.garneno.tng.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * 文件下载回调
 */
public interface FileDownLoaderCallBack {
    void downLoadProgress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    void downLoadCompleted(BaseDownloadTask task);

    void downLoadError(BaseDownloadTask task, Throwable e);
}
