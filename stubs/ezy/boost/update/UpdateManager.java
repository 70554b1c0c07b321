/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: fetches the check
 * URL (or runs the given checker), parses, prompts on the main thread, and downloads the package
 * with progress, then hands it to the system installer.
 */
package ezy.boost.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager implements ICheckAgent, IUpdateAgent {
    static boolean debuggable;
    /**
     * wifiOnly is only stored here and never read, whereas the library skips the check when the
     * device is not on Wi-Fi.
     */
    static boolean wifiOnly;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private String url;
    private IUpdateChecker checker;
    private IUpdateParser parser;
    private IUpdatePrompter prompter;
    private OnDownloadListener onDownloadListener;
    private OnFailureListener onFailureListener;
    private String info;
    private UpdateInfo updateInfo;

    private UpdateManager(Context context) {
        this.context = context;
    }

    public static void setDebuggable(boolean isDebuggable) {
        debuggable = isDebuggable;
    }

    public static void setWifiOnly(boolean isWifiOnly) {
        wifiOnly = isWifiOnly;
    }

    public static UpdateManager create(Context context) {
        return new UpdateManager(context);
    }

    public UpdateManager setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateManager setChecker(IUpdateChecker checker) {
        this.checker = checker;
        return this;
    }

    public UpdateManager setParser(IUpdateParser parser) {
        this.parser = parser;
        return this;
    }

    public UpdateManager setPrompter(IUpdatePrompter prompter) {
        this.prompter = prompter;
        return this;
    }

    public UpdateManager setOnDownloadListener(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        return this;
    }

    public UpdateManager setOnFailureListener(OnFailureListener listener) {
        this.onFailureListener = listener;
        return this;
    }

    /** Checks in the background; an available update is prompted for on the main thread. */
    public void check() {
        new Thread(() -> {
            try {
                if (checker != null) {
                    checker.check(this, url);
                } else {
                    setInfo(fetch(url));
                }
                UpdateInfo parsed = parser.parse(info);
                updateInfo = parsed;
                if (parsed != null && parsed.hasUpdate) {
                    main.post(() -> {
                        if (parsed.isSilent || prompter == null) update();
                        else prompter.prompt(this);
                    });
                }
            } catch (Exception e) {
                fail(new UpdateError(2000, String.valueOf(e)));
            }
        }).start();
    }

    @Override
    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public UpdateInfo getInfo() {
        return updateInfo;
    }

    @Override
    public void ignore() {
        // This only clears the current info, whereas the library records the ignored version so
        // that later checks do not offer it again.
        updateInfo = null;
    }

    /** Downloads the package, reporting progress on the main thread, then opens the installer. */
    @Override
    public void update() {
        final UpdateInfo target = updateInfo;
        new Thread(() -> {
            File file = new File(context.getCacheDir(), "update.apk");
            try (Response response = client.newCall(new Request.Builder().url(target.url).build()).execute()) {
                if (!response.isSuccessful()) throw new java.io.IOException("http status " + response.code());
                main.post(() -> { if (onDownloadListener != null) onDownloadListener.onStart(); });
                long total = response.body().contentLength();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        main.post(() -> { if (onDownloadListener != null) onDownloadListener.onProgress(progress); });
                    }
                }
                if (!UpdateUtil.ignoreMD5Verify && !md5(file).equalsIgnoreCase(String.valueOf(target.md5))) {
                    throw new java.io.IOException("md5 mismatch");
                }
                main.post(() -> {
                    if (onDownloadListener != null) onDownloadListener.onFinish();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                });
            } catch (Exception e) {
                main.post(() -> { if (onDownloadListener != null) onDownloadListener.onFinish(); });
                fail(new UpdateError(3000, String.valueOf(e)));
            }
        }).start();
    }

    private String fetch(String url) throws java.io.IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    private void fail(UpdateError error) {
        main.post(() -> { if (onFailureListener != null) onFailureListener.onFailure(error); });
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
