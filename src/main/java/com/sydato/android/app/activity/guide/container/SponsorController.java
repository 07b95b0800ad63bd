/*
 * Rotates sponsor banners for one guide and pushes the current sponsor to every registered
 * SponsorView, with one controller per guide id kept in a static map. Views report becoming
 * visible or hidden through addShowing and removeShowing. While the count is positive, a timer on
 * the main looper runs the current slot; when the count drops to zero, the timer pauses and the
 * slot keeps its remaining time. When a slot expires, the next sponsor comes from sponsor
 * persistence and a new slot starts.
 */
package com.sydato.android.app.activity.guide.container;

import android.os.Handler;
import android.os.Looper;

import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.GuideSponsor;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SponsorController {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Controllers are created on first request; nothing in this class removes them.
     */
    private static final Map<Long,SponsorController> schedulers = new HashMap<>();

    public static SponsorController get(long guideId) {
        if (! schedulers.containsKey(guideId)) {
            schedulers.put(guideId, new SponsorController(guideId));
        }
        return schedulers.get(guideId);
    }

    private final long guideId;
    /**
     * Weak keys let garbage-collected views drop out without an explicit removal.
     */
    private final Set<SponsorView> views = Collections.newSetFromMap(new WeakHashMap<SponsorView, Boolean>());
    /**
     * Number of views currently showing; the slot timer runs only while this is positive.
     */
    private final AtomicInteger visibleCount = new AtomicInteger();
    /**
     * Active rotation slot; null until the first addShowing, then replaced from run each time a
     * slot ends.
     */
    private CurrentItem currentItem;

    private SponsorController(long guideId) {
        this.guideId = guideId;
    }

    /**
     * One display slot holding a sponsor (or null) and the time it has left; once done, it ignores
     * start, pause and run.
     */
    private class CurrentItem implements Runnable {

        private final GuideSponsor item;
        private boolean running = false;
        private boolean done = false;
        private long started;
        private long remaining;

        public CurrentItem(GuideSponsor item) {
            this.item = item;
            this.started = 0;
            this.remaining = getDuration(item);
        }

        public void start() {
            if (! (running || done)) {
                // started is 0 only before the first start, so the views are updated and
                // BannerPresented is tracked once per slot, not on each resume.
                if (started == 0) {
                    for (SponsorView view : views) {
                        view.setItem(item);
                    }
                    if (item != null) {
                        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                                .setEvent("BannerPresented")
                                .addProperty("sponsor_id",  item.getId())
                                .addProperty("guide_id", Long.valueOf(guideId))
                                .build(), GlobalsUtil.GUIDE_OWNER_ID);
                    }
                }
                HANDLER.postDelayed(this, remaining);
                started = System.currentTimeMillis();
                running = true;
            }
        }

        public void pause() {
            if (running && started != 0 && ! done) {
                HANDLER.removeCallbacks(this);
                // Subtracts the time elapsed since the last start: for example, 5000 ms remaining
                // and a pause after 2000 ms leaves 3000, clamped at 0 if the timer overran.
                remaining -= (System.currentTimeMillis() - started);
                remaining = Math.max(remaining, 0);
                running = false;
            }
        }

        @Override
        public void run() {
            if (running && ! done) {
                // -1 asks persistence for the next sponsor when the expiring slot had none.
                final long lastId = this.item == null ? -1L : this.item.getId().longValue();
                final GuideSponsor next = Persistence.SPONSOR_PERSISTENCE.get(Long.valueOf(guideId)).next(guideId, lastId);

                // The next slot starts before this one is marked done. A null next item hides all
                // views; after a null item it is not started, so a guide without sponsors looks
                // again only when a view shows next.
                currentItem = new CurrentItem(next);
                if (next != null || item != null) {
                    currentItem.start();
                }
                running = false;
                done = true;
            }
        }

    }

    public void addShowing() {
        // Any positive count starts the slot; start does nothing if the slot is already running.
        // The first call creates an empty slot whose zero duration makes run fetch a sponsor
        // immediately.
        if (visibleCount.incrementAndGet() > 0) {
            if (currentItem == null) {
                currentItem = new CurrentItem(null);
            }
            currentItem.start();
        }
    }

    public void removeShowing() {
        if (visibleCount.decrementAndGet() <= 0) {
            if (currentItem != null) {
                currentItem.pause();
            }
        }
    }

    public void addView(SponsorView view) {
        views.add(view);
        // A newly added view takes whatever sponsor is current, and hides through setItem if there
        // is none.
        view.setItem(currentItem == null ? null : currentItem.item);
    }

    // Display time in milliseconds: the sponsor's weight in seconds, 5 seconds if unset
    private static int getDuration(GuideSponsor item) {
        if (item == null) {
            return 0;
        }
        final int weight = item.getWeight();
        // For example, weight 3 gives 3000 ms, and a weight of 0 or below gives 5000 ms.
        return Math.max(1000 * (weight <= 0 ? 5 : weight), 0);
    }

}
