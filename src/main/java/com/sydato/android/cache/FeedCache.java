/*
 * Writing a whole list saves that list's keys as order metadata before the cards themselves are
 * written. getCards reads raw keys straight from the database and loads each card by the class
 * name inside its key, then sorts the cards by their position in the saved order. Subclasses reuse
 * all of this under another database name.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.rest.util.ModelUtil;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Cache of one guide's feed cards, keyed by class, card type and id. The cards come back in the
 * order of the last list written, cards written alone since then first; each posting keeps the
 * time its comments were last fetched.
 */
public class FeedCache extends Cache {

    private static final String DB_NAME = "feed";
    private static final String ORDER_KEY = "card_order";
    private static final String COMMENTS_UPDATED_KEY = "last_comments_update";

    public FeedCache(Context context, String productIdentifier) {
        this(context, DB_NAME, productIdentifier);
    }

    protected FeedCache(Context context, String dbName, String productIdentifier) {
        super(context, String.format("%s:%s", dbName, productIdentifier));
    }

    public List<FeedCard> getCards() {
        List<FeedCard> cards = new ArrayList<>();
        // Locks on Cache.class while using db directly. open must succeed before db is touched; if
        // it fails, the card list stays empty.
        synchronized (Cache.class) {
            if (open()) {
                try {
                    // Each card is read as the class named in its key, since a card is stored
                    // without its class.
                    String prefix = dbName + ":";
                    for (String key : db.findKeys(prefix)) {
                        // With dbName feed:g1, a key such as
                        // feed:g1:com.sydato.android.feed.model.card.Post:T:00000000000000000005
                        // yields the text between the prefix and the next colon, which is the
                        // class name.
                        String className = key.substring(prefix.length(), key.indexOf(':', prefix.length()));
                        cards.add((FeedCard) db.getObject(key, Class.forName(className)));
                    }
                } catch (SnappydbException | ClassNotFoundException e) {
                    // An unknown class or a read error ends the loop, keeping only the cards read
                    // before it.
                    e.printStackTrace();
                }
            }
        }
        Object order = readMetadata(ORDER_KEY);
        if (order instanceof List) {
            final List<?> keys = (List<?>) order;
            // When no order is stored, the cards keep the order in which findKeys returned them.
            Collections.sort(cards, new Comparator<FeedCard>() {
                @Override
                public int compare(FeedCard first, FeedCard second) {
                    // A key missing from the order gets index -1. For example, with order [k1, k2]
                    // and a later single card k3, k3 compares as -1 - 0 and sorts first.
                    return keys.indexOf(generateKey(first)) - keys.indexOf(generateKey(second));
                }
            });
        }
        return cards;
    }

    /**
     * The posting with this id; for a photo post, the id is its photo's.
     */
    public FeedCard getPosting(int id) {
        for (FeedCard card : getCards()) {
            // A post with a photo matches only by its photo's id. Any other card, including a post
            // without a photo, matches by its own id if it is a Posting.
            if (card instanceof Post && ((Post) card).getPhoto() != null) {
                if (((Post) card).getPhoto().getId() == id) {
                    return card;
                }
            } else if (card instanceof Posting && ((Posting) card).getId() == id) {
                return card;
            }
        }
        // Returns null when no card matches. Every call reads and sorts all cards.
        return null;
    }

    public void updateLastTimeCommentsUpdated(int postId) {
        // Stored in milliseconds since the epoch, under one metadata key per post id.
        writeMetadata(COMMENTS_UPDATED_KEY + ":" + postId, System.currentTimeMillis());
    }

    public long getLastTimeCommentsUpdated(int postId) {
        Object lastTime = readMetadata(COMMENTS_UPDATED_KEY + ":" + postId);
        // Returns 0 when nothing is stored, which is earlier than any recorded time.
        return lastTime instanceof Long ? (Long) lastTime : 0L;
    }

    @Override
    public boolean write(Object obj) {
        // Only a list write saves an order, and null cards are left out of it. A single card
        // leaves the old order in place, so that card sorts first until the next list write.
        if (obj instanceof List) {
            ArrayList<String> keys = new ArrayList<>();
            for (Object card : (List<?>) obj) {
                if (card != null) {
                    keys.add(generateKey(card));
                }
            }
            writeMetadata(ORDER_KEY, keys);
        }
        return super.write(obj);
    }

    @Override
    protected String generateKey(Object obj) {
        // The class name must come first and contain no colon, because getCards cuts it out
        // between the prefix and the next colon.
        return String.format("%s:%s:%020d", obj.getClass().getName(), ((FeedCard) obj).getCardType(),
                ModelUtil.getIdForObject(obj));
    }
}
