/*
 * A process-wide singleton holding a set of guide ids behind the instance's monitor. Every change
 * releases the lock before notifying, and each observer receives a copy of the set. Because
 * observers never hold the lock during a callback, they can call back into this class without
 * blocking.
 */
package com.sydato.android.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The ids of the guides the signed-in user is checked in to. Observers get the set after every
 * change.
 */
public class CurrentUserAttendingEvents {

    private static final CurrentUserAttendingEvents INSTANCE = new CurrentUserAttendingEvents();

    /**
     * Ids are boxed longs, so contains and remove compare by Long value.
     */
    private final HashSet<Long> attending = new HashSet<>();
    /**
     * The observer type uses a raw HashSet, so observers receive an untyped set that holds Long
     * ids.
     */
    private final List<SmartObserver<HashSet>> observers = new ArrayList<>();

    public static CurrentUserAttendingEvents getInstance() {
        return INSTANCE;
    }

    public synchronized boolean getAttendance(long guideId) {
        return attending.contains(guideId);
    }

    /**
     * The set is changed under the lock, but notifyObservers runs after the lock is released.
     */
    public void setAttendance(long guideId, boolean isAttending) {
        synchronized (this) {
            if (isAttending) {
                attending.add(guideId);
            } else {
                attending.remove(guideId);
            }
        }
        // Observers are notified on every call, even when the id was already present or already
        // absent.
        notifyObservers();
    }

    /**
     * Observers are notified once after clearing, and they receive an empty set.
     */
    public void clearData() {
        synchronized (this) {
            attending.clear();
        }
        notifyObservers();
    }

    public synchronized void addObserver(SmartObserver<HashSet> observer) {
        // A second registration of the same observer, by equals, is ignored, so it is never called
        // twice per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void deleteObserver(SmartObserver<HashSet> observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        List<SmartObserver<HashSet>> toNotify;
        HashSet<Long> current;
        synchronized (this) {
            // Copying both lists under the lock lets observers register or unregister during the
            // loop without a ConcurrentModificationException. Every observer also gets the same
            // snapshot.
            toNotify = new ArrayList<>(observers);
            current = new HashSet<>(attending);
        }
        for (SmartObserver<HashSet> observer : toNotify) {
            observer.update(current);
        }
    }
}
