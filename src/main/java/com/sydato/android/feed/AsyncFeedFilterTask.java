/*
 * Filters and annotates a list of feed cards off the main thread before they are shown.
 * doInBackground walks the list once with an iterator. It removes cards that would show nothing
 * for the current user or guide, trims session cards to sessions found in the guide database, and
 * writes like state onto postings. The list given to the constructor is changed in place and
 * returned, so the caller's list reflects the removals; a null or empty list yields null.
 */
package com.sydato.android.feed;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.SessionCard;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LikeUtil;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncFeedFilterTask extends AsyncTask<Void, Void, List<? super FeedCard>> {
    private final Context context;
    /**
     * Bounded with super FeedCard, so elements are read as Object and matched with instanceof
     * below.
     */
    private List<? super FeedCard> feedCards;

    public AsyncFeedFilterTask(List<? super FeedCard> feedCards, Context context) {
        this.feedCards = feedCards;
        this.context = context;
    }

    @Override
    protected List<? super FeedCard> doInBackground(Void... params) {
        if (feedCards != null && !feedCards.isEmpty()) {

            //Check incoming feedCards and remove card from list if card will be empty
            DaoSession daoSession = null;
            GuideEventDao guideEventDao = null;

            // When no guide or database is available, guideEventDao stays null, and every session
            // card of the types handled below is then removed.
            if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getDatabase(context) != null) {
                daoSession = GlobalsUtil.GUIDE.getDatabase(context).getSession();
            }
            if (daoSession != null) {
                guideEventDao = daoSession.getGuideEventDao();
            }
            // Removal goes through the iterator, which lets cards be dropped while walking the
            // list without a ConcurrentModificationException.
            Iterator<? super FeedCard> iterator = feedCards.iterator();
            while (iterator.hasNext()) {
                Object feedCard = iterator.next();
                if (feedCard != null) {
                    // A check-in prompt is dropped once the current user is marked as attending
                    // this guide.
                    if (feedCard instanceof CheckIn && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                        iterator.remove();
                    } else if (feedCard instanceof LatestCheckIn && !CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                        LatestCheckIn latestCheckIn = (LatestCheckIn) feedCard;
                        if (latestCheckIn.getAttendanceList() != null) {
                            boolean needRemoveCard = false;
                            if (latestCheckIn.getAttendanceList().isEmpty()) {
                                needRemoveCard = true;
                            } else if (GlobalsUtil.CURRENT_USER != null && latestCheckIn.getAttendanceList().size() == 1 && latestCheckIn.getAttendanceList().get(0) != null && latestCheckIn.getAttendanceList().get(0).getUser() != null && latestCheckIn.getAttendanceList().get(0).getUser().equals(GlobalsUtil.CURRENT_USER)) {
                                needRemoveCard = true;
                            }
                            if (needRemoveCard) {
                                iterator.remove();
                            }
                        }
                    } else if (feedCard instanceof SessionCard && ((((SessionCard) feedCard).getCardType().equals("most_popular_session")) || ((SessionCard) feedCard).getCardType().equals("upcoming_session") || ((SessionCard) feedCard).getCardType().equals("limited_space_session"))) {

                        // Keeps only ids that match a stored guide event: for ids [5, null, 9]
                        // with only 9 stored, the card ends with [9]; with none stored it is
                        // removed.
                        List<Integer> sessionsIds = new ArrayList<>();
                        if (guideEventDao != null && guideEventDao.queryBuilder() != null) {
                            for (Integer sessionId : ((SessionCard) feedCard).getSessionIds()) {
                                GuideEvent guideEvent = null;
                                if (sessionId != null) {
                                    guideEvent = guideEventDao.queryBuilder().where(GuideEventDao.Properties.Id.eq(sessionId)).unique();
                                }
                                if (guideEvent != null) {
                                    sessionsIds.add(sessionId);
                                }
                            }
                            if (!sessionsIds.isEmpty()) {
                                ((SessionCard) feedCard).setSessionIds(sessionsIds);
                            } else {
                                iterator.remove();
                            }
                        } else {
                            iterator.remove();
                        }
                    } else if (feedCard instanceof SessionCard && ((SessionCard) feedCard).getCardType().equals("my_schedule")) {

                        // The my-schedule card needs a logged-in user and at least one saved
                        // schedule item; otherwise it is removed.
                        if (SessionState.getInstance(context).isUserLoggedIn()) {

                            List<MyScheduleItem> myScheduleItems = ScheduleUtil.loadMyScheduleItems(context);
                            if (myScheduleItems == null || myScheduleItems.isEmpty()) {
                                iterator.remove();
                            } else {
                                List<Integer> sessionsIds = new ArrayList<>();
                                if (guideEventDao != null && guideEventDao.queryBuilder() != null) {

                                    for (MyScheduleItem myScheduleItem : myScheduleItems) {

                                        if (myScheduleItem != null) {
                                            Long id = myScheduleItem.getId();
                                            GuideEvent guideEvent = guideEventDao.queryBuilder().where(GuideEventDao.Properties.Id.eq(id)).unique();
                                            boolean needAddToList = false;
                                            if (guideEvent != null) {
                                                // A schedule item counts only if its event exists
                                                // and DateUtil.isInNextHour accepts the event's
                                                // localized start time.
                                                if (DateUtil.isInNextHour(DateUtil.getLocalizedDate(context, guideEvent.getLocalStartTimeString()))) {
                                                    needAddToList = true;
                                                }
                                            }

                                            if (needAddToList) {
                                                sessionsIds.add(id.intValue());
                                            }
                                        }
                                    }
                                    // The ids held by FeedUtil are replaced with this card's ids,
                                    // or cleared when none qualify, so they follow this filter's
                                    // latest result.
                                    if (!sessionsIds.isEmpty()) {
                                            ((SessionCard) feedCard).setSessionIds(sessionsIds);
                                            FeedUtil.removeAllMyScheduleSessionIds();
                                            FeedUtil.setMyScheduleSessionIds(sessionsIds);
                                    } else {
                                        iterator.remove();
                                        FeedUtil.removeAllMyScheduleSessionIds();
                                    }
                                } else {
                                    // With no DAO the card is removed, and the ids held by
                                    // FeedUtil are left untouched.
                                    iterator.remove();
                                }
                            }
                        } else {
                            iterator.remove();
                        }
                    } else if (feedCard instanceof Posting) {
                        // A photo post takes its like state and like count from its photo; any
                        // other posting uses itself as the like target.
                        Object likeObject = feedCard;
                        if (FeedUtil.getPhotoFromPhotoPost(feedCard) != null) {
                            likeObject = FeedUtil.getPhotoFromPhotoPost(feedCard);
                        }
                        boolean isLiked = LikeUtil.isLiked(context, likeObject);
                        ((Posting) feedCard).setLiked(isLiked);

                        int likeCount = LikeUtil.getLikeCount(context, likeObject);
                        ((Posting) feedCard).setLikeCount(likeCount);
                    }
                }
            }
            return feedCards;
        }
        return null;
    }
}
