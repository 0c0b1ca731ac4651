// Stand-in for the okhttputils library: only the members this app calls, doing the work on OkHttp 3.
package com.lzy.okhttputils.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body to destFileDir/destFileName and reports the progress on the main thread.
 */
public abstract class FileCallback extends AbsCallback<File> {

    private static final long PROGRESS_INTERVAL = 200;// ms between two progress reports

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** progress is the part done, from 0 to 1; networkSpeed is in bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // The name must be given here, while okhttputils takes it from the response or URL when
        // destFileName is empty.
        File file = new File(dir, destFileName);
        final long totalSize = response.body().contentLength();
        Handler handler = new Handler(Looper.getMainLooper());
        byte[] buf = new byte[2048];
        long currentSize = 0;
        long lastTime = System.currentTimeMillis();
        long lastSize = 0;
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                currentSize += len;
                long now = System.currentTimeMillis();
                if (now - lastTime >= PROGRESS_INTERVAL) {
                    postProgress(handler, currentSize, totalSize, currentSize - lastSize, now - lastTime);
                    lastTime = now;
                    lastSize = currentSize;
                }
            }
        }
        // The last report always has the full size.
        if (lastSize != currentSize) {
            postProgress(handler, currentSize, totalSize, currentSize - lastSize, System.currentTimeMillis() - lastTime);
        }
        return file;
    }

    private void postProgress(Handler handler, final long currentSize, final long totalSize, long bytes, long millis) {
        final long speed = bytes * 1000 / Math.max(millis, 1);
        handler.post(() -> downloadProgress(currentSize, totalSize, currentSize * 1f / totalSize, speed));
    }
}
