/*
 * Copies all bytes of an input stream to an output stream in 8192-byte chunks. It calls onStarted
 * once with the given size and onProgress after each chunk with the running total. Subclasses
 * override these hooks and call copy, which closes both streams through CopyInfo on success,
 * cancel or error.
 */
package com.sydato.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one stream into another, reporting the start (with the expected size) and the bytes
 * copied so far. Interrupting the copying thread cancels the copy. Both streams are closed when
 * the copy ends, however it ends.
 */
public abstract class StreamCopier {

    private static final int BUFFER_SIZE = 8192;

    public static class CopyInfo {
        public final int size;
        private final InputStream inputStream;
        private final OutputStream outputStream;

        public CopyInfo(InputStream inputStream, OutputStream outputStream, int size) {
            this.inputStream = inputStream;
            this.outputStream = outputStream;
            this.size = size;
        }

        /**
         * Each stream is closed in its own try, so an error closing the input still lets the
         * output be closed.
         */
        public void close() {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unchecked, so it leaves copy without being declared, and the finally block still closes both
     * streams.
     */
    public static class CancelException extends RuntimeException {
        public CancelException() {
            super("Copy cancelled");
        }
    }

    public static class CopyFailedException extends Exception {
        public CopyFailedException(Throwable cause) {
            super(cause);
        }
    }

    private final CopyInfo copyInfo;

    public StreamCopier(CopyInfo copyInfo) {
        this.copyInfo = copyInfo;
    }

    protected void onStarted(int size) {
    }

    protected void onProgress(int progress) {
    }

    protected void copy() throws CopyFailedException {
        onStarted(copyInfo.size);
        byte[] buffer = new byte[BUFFER_SIZE];
        int total = 0;
        try {
            for (int read; (read = copyInfo.inputStream.read(buffer)) != -1; ) {
                // Checked once per chunk after a read returns. Thread.interrupted also clears the
                // flag, so the cancel consumes the interrupt.
                if (Thread.interrupted()) {
                    throw new CancelException();
                }
                copyInfo.outputStream.write(buffer, 0, read);
                // Example: reads of 8192 and then 100 bytes report progress 8192 and then 8292.
                total += read;
                onProgress(total);
            }
            copyInfo.outputStream.flush();
        } catch (IOException e) {
            throw new CopyFailedException(e);
        } finally {
            copyInfo.close();
        }
    }
}
