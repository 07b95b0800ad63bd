/*
 * Simulates a QR scan in an ImageView: startScan runs a 4000 ms countdown and, when it finishes,
 * passes a fixed value to the listener. Only one countdown runs at a time, and stopScan cancels it
 * so nothing is reported.
 */
package com.sydato.android.discoverycontainer;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FakeQRScanner extends ImageView {

    private CountDownTimer timer;
    private Listener listener;

    public void startScan() {
        if (timer == null) {
            timer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() {
                    // Cleared before notifying, so a startScan from inside the listener can begin
                    // a new countdown.
                    timer = null;
                    if (listener != null) {
                        listener.onScan("guidebook://redeem/?code=demo2");
                    }
                }
            };
            timer.start();
        }
    }

    public void stopScan() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onScan(String value);
    }

    public FakeQRScanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
