/*
 * Starts single-file downloads through the FileDownloader library and passes their progress,
 * completion and errors to a callback supplied by the caller. startDownLoadFileSingle creates a
 * task for the URL and target path, attaches a listener built by fileDownloadListener, and starts
 * it. The listener ignores the pending, paused and warn events. A null callback is allowed,
 * because each forwarding method checks for it before calling.
 */
package com.garneno.tng.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class FileUtils {

    private static FileUtils instance;

    /**
     * The instance is created lazily on the first call, and the same object is returned after
     * that.
     */
    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }


    /**
     * Returns as soon as the task starts. Results arrive later, only through the callback.
     */
    public void startDownLoadFileSingle(String url, String path, FileDownLoaderCallBack callBack) {
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(fileDownloadListener(callBack))
                .start();
    }

    private FileDownloadListener fileDownloadListener(FileDownLoaderCallBack callBack) {
        // Each call builds a new listener that captures the given callback, so concurrent
        // downloads report to their own callbacks.
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (callBack != null) {
                    callBack.downLoadProgress(task, soFarBytes, totalBytes);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (callBack != null) {
                    callBack.downLoadCompleted(task);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (callBack != null) {
                    callBack.downLoadError(task, e);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };
    }
}
