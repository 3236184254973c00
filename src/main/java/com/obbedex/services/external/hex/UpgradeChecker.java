/*
 * Drives a package update through one shared instance. check asks MumuApiClient for an update and
 * hands an offer to the caller; download then runs runDownload on a worker thread, resuming a
 * partial file with an HTTP Range request, and finish compares the file's md5 before reporting
 * done. pause only sets a flag the worker reads between chunks, and resume starts a new worker
 * that continues from the file's length. Every event goes through post, which fires the registered
 * listeners on the main thread.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Game update: asks the server (other/check_update) whether a newer package exists, downloads it
 * (with pause and resume), checks its md5 and starts the installer. Download events go to the
 * listeners on the main thread.
 */
public class UpgradeChecker {

    /**
     * One shared instance, so all screens share the same download, file and listener list.
     */
    public static final UpgradeChecker INSTANCE = new UpgradeChecker();

    /**
     * ERROR_NETWORK also covers a missing url and any exception inside runDownload, file write
     * errors included.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_MD5 = 2;
    public static final int ERROR_FILE = 3;

    public interface UpgradeCallback {
        void onHandle(UpgradeEnvelope data);
    }

    public interface UpgradeListener {
        void onDone();

        void onError(int type, String message);

        void onProgress(long current, long total);

        void onDownloadStart(UpgradeInfo info);

        void onDownloadResumed();

        void onPaused();
    }

    /**
     * Events are posted to the main looper, so listeners run on the UI thread in the order they
     * were posted.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the instance lock; post copies it under that lock before firing.
     */
    private final List<UpgradeListener> mListeners = new ArrayList<UpgradeListener>();
    /**
     * Application context stored by check, so the singleton does not keep an activity alive;
     * apkFile falls back to MuMuApiImpl's application when it is null.
     */
    private Context mContext;
    /**
     * The package last passed to download; resume and install work on it.
     */
    private UpgradeInfo mInfo;
    /**
     * The worker thread; while it is alive, further download and resume calls start nothing new.
     */
    private Thread mTask;
    /**
     * Volatile because the worker reads it without the lock between chunks.
     */
    private volatile boolean mPaused;

    private UpgradeChecker() {
    }

    /**
     * callback.onHandle runs only when the server offers an update.
     */
    public void check(Activity activity, final UpgradeCallback callback) {
        if (activity == null) {
            return;
        }
        // Set before the request so apkFile can place the file even if download is called later
        // from another screen.
        mContext = activity.getApplicationContext();
        MumuApiClient.getInstance().checkUpdate(new ResponseCallback<UpgradeEnvelope>(activity) {
            @Override
            public void onSuccess(UpgradeEnvelope data) {
                // Nothing is called back when no update is needed, on a null answer or on an
                // error, which is only logged.
                if (data != null && data.isNeedUpdate() && callback != null) {
                    callback.onHandle(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                ErrorLogger.warn("UpgradeChecker", "check_update failed: " + code + " " + msg);
            }
        });
    }

    public synchronized void addListener(UpgradeListener listener) {
        // Adding the same listener twice has no effect, so it is never called twice per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(UpgradeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts (or continues) the download of info. redownload drops what is on disk first; without
     * it a file that already matches the md5 is reported done at once.
     */
    public synchronized void download(UpgradeInfo info, boolean redownload) {
        // Errors are posted like other events, so only listeners already added hear them.
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            notifyError(ERROR_NETWORK, "no download url");
            return;
        }
        // A running download wins: the call returns without any event and the new info is ignored.
        if (mTask != null && mTask.isAlive()) {
            return;
        }
        mInfo = info;
        // The file name comes from the md5 (or from the url without one), so a later call for the
        // same package finds the partial file and resumes it.
        File file = apkFile(info);
        if (file == null) {
            notifyError(ERROR_FILE, "no storage");
            return;
        }
        // Without redownload, a partial file stays on disk and runDownload continues from its
        // length.
        if (redownload) {
            ResourceUtils.deleteFileIfExists(file);
        } else if (file.isFile() && md5Matches(file, info.getMd5())) {
            notifyDone();
            return;
        }
        startTask(info, file, false);
    }

    public synchronized void pause() {
        // Takes effect only after the worker's next chunk; the worker then flushes, posts onPaused
        // and ends.
        mPaused = true;
    }

    public synchronized void resume() {
        // With a worker still running, clearing the flag lets it carry on, so a quick pause then
        // resume may never reach onPaused.
        if (mInfo == null || (mTask != null && mTask.isAlive())) {
            mPaused = false;
            return;
        }
        File file = apkFile(mInfo);
        if (file == null) {
            notifyError(ERROR_FILE, "no storage");
            return;
        }
        // A new worker with resumed set, so listeners get onDownloadResumed instead of
        // onDownloadStart.
        startTask(mInfo, file, true);
    }

    /**
     * Opens the system installer on the downloaded package.
     */
    public void install(Activity activity) {
        // Only the package from the last download is installed; nothing here checks that the
        // download finished.
        if (activity == null || mInfo == null) {
            return;
        }
        File file = apkFile(mInfo);
        if (file == null || !file.isFile()) {
            notifyError(ERROR_FILE, "package missing");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // Needs a provider with this authority declared with a path covering the files
                // dir; otherwise getUriForFile throws and the error is reported as ERROR_FILE.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".mumu_sdk.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                ErrorLogger.logException(e);
                notifyError(ERROR_FILE, e.getMessage());
                return;
            }
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            notifyError(ERROR_FILE, e.getMessage());
        }
    }

    private void startTask(final UpgradeInfo info, final File file, final boolean resumed) {
        // Cleared before the worker starts, so a pause left from an earlier run does not stop the
        // new one on its first chunk.
        mPaused = false;
        if (resumed) {
            post(new Event() {
                void fire(UpgradeListener l) {
                    l.onDownloadResumed();
                }
            });
        } else {
            post(new Event() {
                void fire(UpgradeListener l) {
                    l.onDownloadStart(info);
                }
            });
        }
        // A fresh Thread per start; the old one has ended by then, since download and resume check
        // isAlive under the same lock.
        mTask = new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload(info, file);
            }
        }, "mumu_sdk_upgrade");
        mTask.start();
    }

    private void runDownload(UpgradeInfo info, File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Bytes already on disk are the resume point; a missing file starts at 0.
            long done = file.isFile() ? file.length() : 0L;
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A file of 4000 bytes sends "Range: bytes=4000-", asking only for the rest.
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            // This call sends the request and blocks until the status arrives.
            int code = connection.getResponseCode();
            if (code == 416) {
                // Nothing left to fetch: the file is complete (or wrong, which the md5 tells).
                finish(info, file);
                return;
            }
            // Other statuses, redirects and 4xx or 5xx alike, end the run with ERROR_NETWORK and
            // leave the file as it was.
            if (code < 200 || code >= 300) {
                notifyError(ERROR_NETWORK, "http " + code);
                return;
            }
            // Only a 206 answer to a Range request appends; a 200 means the server sent the whole
            // body, so the file is rewritten from the start and the count reset.
            boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0L;
            }
            // Content length is what remains, not the full size, on a 206; -1 when unknown.
            long length = connection.getContentLength();
            // The info's size is preferred; otherwise 4000 bytes on disk plus 6000 remaining gives
            // 10000, and with neither known total is 0 and no progress is sent.
            long total = info.getSize() > 0 ? info.getSize() : (length > 0 ? done + length : 0L);
            in = connection.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int read;
            long lastReport = 0L;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // The chunk just read is written before the flag is checked, so the file length
                // stays the true resume point.
                if (mPaused) {
                    out.flush();
                    post(new Event() {
                        void fire(UpgradeListener l) {
                            l.onPaused();
                        }
                    });
                    return;
                }
                long now = System.currentTimeMillis();
                // At most one progress event about every 200 ms; min keeps current from passing
                // total when the info's size is smaller than the bytes received.
                if (total > 0 && now - lastReport > 200) {
                    lastReport = now;
                    notifyProgress(Math.min(done, total), total);
                }
            }
            out.flush();
            // A final 100% event is sent even if the last throttled one came earlier.
            if (total > 0) {
                notifyProgress(total, total);
            }
            finish(info, file);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            notifyError(ERROR_NETWORK, e.getMessage());
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(UpgradeInfo info, File file) {
        // A wrong file is deleted, so the next download starts from zero rather than resuming a
        // bad file.
        if (md5Matches(file, info.getMd5())) {
            notifyDone();
        } else {
            ResourceUtils.deleteFileIfExists(file);
            notifyError(ERROR_MD5, "md5 mismatch");
        }
    }

    private File apkFile(UpgradeInfo info) {
        // Files go under the app's internal files dir, in the mumu_sdk_upgrade folder, created on
        // first use.
        Context context = mContext != null ? mContext : MuMuApiImpl.getApplication();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "mumu_sdk_upgrade");
        // A folder that cannot be made leaves no file, which the callers report as ERROR_FILE.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Packages with the same md5 share one file name, so a finished download is found again by
        // that name.
        String name = TextUtils.isEmpty(info.getMd5()) ? ResourceUtils.toCacheFileName(info.getUrl()) : info.getMd5();
        return new File(dir, name + ".apk");
    }

    /**
     * Hashes the whole file in 8 KB chunks; a read error or missing file gives false, after
     * logging.
     */
    private static boolean md5Matches(File file, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns each byte into two lowercase hex digits; byte -1 gives
                // "ff" rather than a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            // The comparison ignores case, so an md5 given in upper case also matches.
            return hex.toString().equalsIgnoreCase(md5);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private void notifyDone() {
        post(new Event() {
            void fire(UpgradeListener l) {
                l.onDone();
            }
        });
    }

    private void notifyError(final int type, final String message) {
        post(new Event() {
            void fire(UpgradeListener l) {
                l.onError(type, message);
            }
        });
    }

    private void notifyProgress(final long current, final long total) {
        post(new Event() {
            void fire(UpgradeListener l) {
                l.onProgress(current, total);
            }
        });
    }

    /**
     * Listeners are copied under the lock, so one that adds or removes listeners while firing does
     * not break the loop, and the change applies from the next event.
     */
    private void post(final Event event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<UpgradeListener> listeners;
                synchronized (UpgradeChecker.this) {
                    listeners = new ArrayList<UpgradeListener>(mListeners);
                }
                for (UpgradeListener l : listeners) {
                    event.fire(l);
                }
            }
        });
    }

    /**
     * One listener call captured as an object, so post can replay it over the copied listener
     * list.
     */
    private abstract static class Event {
        abstract void fire(UpgradeListener l);
    }
}
