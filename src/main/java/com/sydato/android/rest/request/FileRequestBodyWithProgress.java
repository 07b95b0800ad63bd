/*
 * Streams a file into an OkHttp request body in 2048-byte chunks and reports upload progress to an
 * optional UploadCallback. writeTo copies the file to the sink and posts whole-percent changes,
 * then a finish event, through a main-looper Handler, so listener calls run on the UI thread. A
 * null file posts onError and writes nothing. Every posted callback checks the listener for null,
 * since the two-argument constructor leaves it unset.
 */
package com.sydato.android.rest.request;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File upload Request Body Implementation that supports progress reporting
 */
public class FileRequestBodyWithProgress extends RequestBody{

    private File mFile;
    private String mContentType;
    private UploadCallback mListener;
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public FileRequestBodyWithProgress(File file, String contentType){
        mFile = file;
        mContentType = contentType;
    }

    public FileRequestBodyWithProgress(File file, String contentType, UploadCallback listener){
        mFile = file;
        mContentType = contentType;
        mListener = listener;
    }
    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int bytesRead;
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        if(mFile == null){
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null){
                        mListener.onError();
                    }
                }
            });
            return;
        }
        FileInputStream in = new FileInputStream(mFile);
        try {
            long filesize = mFile.length();
            long count = 0;
            int progress = 0;
            while((bytesRead = in.read(buffer)) != -1){
                int prevProgress = progress;
                // Uses the bytes written before this chunk, so 100 is never posted here. A
                // 10000-byte file gives 0, 20, 40, 61 and 81 over five reads, and onFinish marks
                // completion. An empty file never enters the loop, so a filesize of zero is never
                // a divisor.
                progress = (int)((100*count)/filesize);
                if(progress != prevProgress){
                    // Posts only when the whole percentage changes, not on every chunk.
                    mainThreadHandler.post(new ProgressUpdater(progress));
                }
                count += bytesRead;
                sink.write(buffer, 0, bytesRead);
            }
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null){
                        mListener.onFinish();
                    }
                }
            });
        } finally{
            // Runs even when a sink write fails midway, and in that case onFinish is not posted.
            in.close();
        }

    }

    /**
     * Listener for upload progress callbacks
     */
    public interface UploadCallback {
        /**
         * All data has been uploaded
         */
        public void onFinish();

        /**
         * An error has occurred
         */
        public void onError();

        /**
         * The progress has been updated, update ui accordingly
         * @param progress percentage completed for upload
         */
        public void onProgressUpdate(int progress);
    }

    private class ProgressUpdater implements Runnable {
        private int mProgress;

        public ProgressUpdater(int progress){
            mProgress = progress;
        }

        @Override
        public void run() {
            if(mListener != null){
                mListener.onProgressUpdate(mProgress);
            }
        }

    }
}
