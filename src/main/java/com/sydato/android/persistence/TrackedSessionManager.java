/*
 * Tracks sessions keyed by a uuid string and reports each ended session to a callback. The public
 * calls only post messages to a handler on a dedicated background thread. The session list and the
 * current session are therefore changed only on that thread, in the order the calls were made.
 * Starting a session first drops expired ones, then reuses the current or a stored session for the
 * uuid, or creates one. Ending it calls end() and the callback on that same thread.
 */
package com.sydato.android.persistence;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrackedSessionManager {

    private SessionHandler sessionHandler;
    /**
     * The session most recently started or looked up; cleared after every end request.
     */
    private TrackedSession curSession;

    public interface SessionCompleteCallback {
        void onSessionComplete(TrackedSession session);
    }

    /**
     * Ended sessions are not removed here. Only completeExpiredSessions takes them out, so a later
     * start with the same uuid reuses the ended object while it has not expired.
     */
    private List<TrackedSession> sessions = new ArrayList<>();

    private final SessionCompleteCallback sessionCompleteCallback;

    private TrackedSessionManager(SessionCompleteCallback sessionCompleteCallback) {
        this.sessionCompleteCallback = sessionCompleteCallback;
        // The thread is named after this class, and its looper drives SessionHandler.
        final HandlerThread handlerThread = new HandlerThread(this.getClass().getCanonicalName());
        handlerThread.start();
        sessionHandler = new SessionHandler(this, handlerThread.getLooper());
    }

    private static TrackedSessionManager instance = null;

    /**
     * Only the callback from the first call is kept; later arguments are ignored.
     */
    public synchronized static TrackedSessionManager getInstance(SessionCompleteCallback sessionCompleteCallback) {
        if (instance == null) {
            instance = new TrackedSessionManager(sessionCompleteCallback);
        }
        return instance;
    }

    /**
     * Returns at once; the work runs later on the handler thread.
     */
    public void startSession(String uuid) {
        Message m = new Message();
        m.what = MESSAGE_START_SESSION;
        m.obj = uuid;
        sessionHandler.sendMessage(m);
    }

    public void endSession(String uuid) {
        Message m = new Message();
        m.what = MESSAGE_END_SESSION;
        m.obj = uuid;
        sessionHandler.sendMessage(m);
    }

    private void startingSession(String uuid) {

        // housekeeping
        completeExpiredSessions();

        // see if we already have an outstanding session
        if (curSession == null || !curSession.getUuid().equals(uuid)) {
            // see if we already have a session for this uuid
            curSession = getSession(uuid);
            if (curSession == null) {
                // create new session
                curSession = new TrackedSession(uuid);
                sessions.add(curSession);
            }
        }
    }

    /**
     * An end for a uuid with no stored session reports nothing, and curSession is cleared either
     * way.
     */
    private void endingSession(String uuid) {
        if (curSession == null || !curSession.getUuid().equals(uuid)) {
            // retrieve the session
            curSession = getSession(uuid);
        }

        if (curSession != null) {
            curSession.end();
            if (sessionCompleteCallback != null) {
                // Runs on the handler thread, not the caller's.
                sessionCompleteCallback.onSessionComplete(curSession);
            }
        }
        curSession = null;
    }

    /**
     * Linear scan; the first match wins.
     */
    private TrackedSession getSession(String uuid) {
        for (TrackedSession session : sessions) {
            if (session.getUuid().equals(uuid)) {
                return session;
            }
        }
        return null;
    }

    private void completeExpiredSessions() {
        Iterator<TrackedSession> iterator = sessions.iterator();
        while(iterator.hasNext()) {
            TrackedSession session = iterator.next();
            if (session.isExpired()) {
                iterator.remove();
            }
        }
    }

    /**
     * handleMessage only tells these two codes apart, and any other code falls through the switch
     * and does nothing.
     */
    private static final int MESSAGE_START_SESSION = 10;
    private static final int MESSAGE_END_SESSION = 20;

    private class SessionHandler extends Handler {
        /**
         * Reference to the manager passed in, used to dispatch each message.
         */
        private TrackedSessionManager sessionManager;

        public SessionHandler(TrackedSessionManager sessionManager, Looper looper) {
            super(looper);
            this.sessionManager = sessionManager;
        }

        @Override
        public void handleMessage(Message msg) {
            String uuid = (String) msg.obj;

            switch (msg.what) {
                case MESSAGE_START_SESSION:
                    sessionManager.startingSession(uuid);
                    break;
                case MESSAGE_END_SESSION:
                    sessionManager.endingSession(uuid);
                    break;
            }

        }

    }
}
