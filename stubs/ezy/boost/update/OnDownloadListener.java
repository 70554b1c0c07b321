/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: hears of the download, on the main thread.
 */
package ezy.boost.update;

public interface OnDownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish();
}
