package com.sydato.android.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a download into a file, telling the listener the bytes read so far. cancel() makes the
 * running download() stop with an IOException. Both streams are closed when it ends.
 */
public class Download {

    private static final int BUFFER_SIZE = 8192;

    public interface Listener {
        void onBytesRead(int totalBytesRead);
    }

    private final InputStream inputStream;
    private final FileOutputStream outputStream;
    private Listener listener;
    private volatile boolean cancelled;

    public Download(InputStream inputStream, FileOutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void download() throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int total = 0;
        try {
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                if (cancelled) {
                    throw new IOException("Download cancelled");
                }
                outputStream.write(buffer, 0, read);
                total += read;
                if (listener != null) {
                    listener.onBytesRead(total);
                }
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
