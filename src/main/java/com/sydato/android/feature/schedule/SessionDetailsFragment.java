/*
 * Shows the details of one schedule event inside a fragment. The event is looked up by guide and
 * event id and wrapped in a details context chosen by kind: regular, limited, ad-hoc, or the guide
 * itself when no event is found. newInstance packs the ids and flags into the arguments. onCreate
 * reads them back and picks the context. onCreateView then inflates the layout through that
 * context's inflater, with a filter that drops layout elements whose type attributes don't fit the
 * context. Two static lookups share the same selection logic; they differ only in what they return
 * when nothing matches.
 */
package com.sydato.android.feature.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.R;
import com.sydato.android.activity.Filter;
import com.sydato.android.activity.LayoutInterceptor;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.app.activity.guide.details.DetailsContext;
import com.sydato.android.app.activity.guide.details.guide.GuideDetailsContext;
import com.sydato.android.app.activity.guide.details.session.AdHocSessionDetailsContext;
import com.sydato.android.app.activity.guide.details.session.LimitedSessionDetailsContext;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.feature.schedule.adhoc.CreateAdHocEventActivity;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.util.Util1;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Hosts the details of one schedule session; the inflated view is kept while the instance lives
 * and rebuilt with the new activity after a configuration change.
 */
public class SessionDetailsFragment extends ModuleFragment {

    public static String KEY_ID = "guide_id";
    public static String KEY_GUIDE_ID = "session_id";
    public static String KEY_IS_LIMITED = "session_is_limited";
    public static String KEY_IS_ADHOC = "session_is_adhoc";

    private LayoutInflater inflater;
    private ObservableActivity observableActivity;
    private long guideId;
    private long id;
    private View contentView;
    private boolean isAdhoc;
    private ComponentButton editSession;
    private DetailsContext detailsContext;

    /**
     * An Intent is used only to build the extras Bundle. The event id is stored as a String and
     * the guide id as a long, which is how onCreate reads each of them back. The guide id is
     * narrowed to int for GuideParams.
     */
    public static SessionDetailsFragment newInstance(long guideId, long id, boolean isLimited, boolean isAdhoc) {
        final SessionDetailsFragment fragment = new SessionDetailsFragment();
        final Intent intent = new Intent();

        new GuideParams((int) guideId).setAsExtras(intent);
        intent.putExtra(KEY_ID, String.valueOf(id));
        intent.putExtra(KEY_GUIDE_ID, guideId);

        intent.putExtra(KEY_IS_LIMITED, isLimited);
        intent.putExtra(KEY_IS_ADHOC, isAdhoc);

        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, so contentView and detailsContext are rebuilt with the
        // new activity after rotation.
        setRetainInstance(false);

        // The host must implement ObservableActivity; any other host fails here with a
        // ClassCastException.
        observableActivity = (ObservableActivity)getContext();
        inflater = LayoutInflater.from(getContext());
        guideId = Util1.getLong(KEY_GUIDE_ID, getArguments());
        id = Util.getLong(getArguments(), KEY_ID);
        boolean isLimited = Util.getBoolean(getArguments(), KEY_IS_LIMITED, false);
        isAdhoc = Util.getBoolean(getArguments(), KEY_IS_ADHOC, false);

        // 4 = limited session, 1 = regular session
        detailsContext = getDetailsContext(observableActivity, isLimited ? 4 : 1, this.guideId, this.id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once per instance; later calls return the same view.
        if (contentView == null) {
            String type = detailsContext.getType();

            // Wrapping the inflater and installing the TypeFilter must both happen before inflate,
            // or the filter would not apply to this layout. The wrapped inflater replaces the
            // field, and the inflater passed in as a parameter is not used.
            this.inflater = detailsContext.wrap(this.inflater);
            LayoutInterceptor.apply(this.inflater, new TypeFilter(type));

            contentView = this.inflater.inflate(R.layout.view_event_details, container, false);

            editSession = (ComponentButton) contentView.findViewById(R.id.editSession);

            // For non-ad-hoc events the button keeps whatever visibility the layout gives it.
            if (isAdhoc) {
                editSession.setVisibility(View.VISIBLE);

                editSession.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the ad-hoc editor for this event and closes the current screen, so
                        // returning from the editor does not land on stale details.
                        CreateAdHocEventActivity.start(getContext(), (int) guideId, id);
                        getActivity().finish();
                    }
                });
            }
        }
        return contentView;
    }

    /**
     * A DAO lookup is tried only when eventId is non-zero and type is 1 or 4. If that event is
     * missing, or the type is anything else, the code falls back to the ad-hoc schedule item with
     * the same id and then to a plain guide context, so the result is never null. For example,
     * type 4 with eventId 0 skips the DAO entirely and goes straight to the ad-hoc lookup.
     */
    public static DetailsContext getDetailsContext(Context context, int type, long guideId, long eventId) {
        Guide guide = Persistence.GUIDE_SESSION.get(guideId).getGuideDao().load(guideId);

        if (eventId != 0) {
            GuideEvent event;

            DaoSession daoSession = Persistence.GUIDE_SESSION.get(guideId);
            if (type == 1) {
                event = daoSession.getGuideEventDao().load(eventId);

                if (event != null) {
                    return new SessionDetailsContext(context, guide, event);
                }
            } else if (type == 4) {
                event = daoSession.getGuideEventDao().load(eventId);

                if (event != null) {
                    return new LimitedSessionDetailsContext(context, guide, event);
                }

            }
        }

        AdHocScheduleItem adHocEvent = ScheduleUtil.getAdHocScheduleItem(context.getApplicationContext(), guideId,
                eventId);
        if (adHocEvent != null) {
            GuideEvent guideEvent = new GuideEvent(adHocEvent);

            return new AdHocSessionDetailsContext(context, guide, guideEvent);
        }

        return new GuideDetailsContext(context, guide);
    }

    /**
     * Makes the same choices as getDetailsContext, but returns null when neither a stored event
     * nor an ad-hoc item matches, so callers must handle null.
     */
    public static SessionDetailsContext getSessionDetailsContext(Context context, int type, long guideId, long eventId) {
        Guide guide = Persistence.GUIDE_SESSION.get(guideId).getGuideDao().load(guideId);

        if (eventId != 0) {
            GuideEvent event;

            DaoSession daoSession = Persistence.GUIDE_SESSION.get(guideId);
            if (type == 1) {
                event = daoSession.getGuideEventDao().load(eventId);

                if (event != null) {
                    return new SessionDetailsContext(context, guide, event);
                }
            } else if (type == 4) {
                event = daoSession.getGuideEventDao().load(eventId);

                if (event != null) {
                    return new LimitedSessionDetailsContext(context, guide, event);
                }

            }
        }

        AdHocScheduleItem adHocEvent = ScheduleUtil.getAdHocScheduleItem(context.getApplicationContext(), guideId, eventId);

        if (adHocEvent != null) {
            GuideEvent guideEvent = new GuideEvent(adHocEvent);
            return new AdHocSessionDetailsContext(context, guide, guideEvent);
        }

        return null;
    }

    /**
     * Allows or rejects inflated layout elements by comparing their "type" and "exclude"
     * attributes against the set of types given by the details context.
     */
    private static class TypeFilter implements Filter {
        private final Set<String> typeSet;
        {
            typeSet = new HashSet<>();
        }

        private TypeFilter(String types) {
            // String.split takes a regex, and "|" would mean alternation, so it is quoted to split
            // on the literal bar; for example "a|b" becomes {"a", "b"}.
            typeSet.addAll(Arrays.asList(types.split(Pattern.quote("|"))));
        }

        @Override
        public boolean allow(String name, Context context, AttributeSet attrs) {
            String type = attrs.getAttributeValue(null, "type");
            String exclude = attrs.getAttributeValue(null, "exclude");

            // An element is rejected when it has a type not in the set, or an exclude value that
            // is in the set; an element with neither attribute is always allowed. With the set
            // {"a", "b"}, type="c" is rejected, exclude="b" is rejected, and type="a" is allowed.
            // Attribute values are compared whole, so type="a|b" matches nothing.
            return !((type != null && !setContains(type)) || (exclude != null && setContains(exclude)));
        }

        /**
         * Exact, case-sensitive string equality against each entry.
         */
        private boolean setContains(String value) {
            for (String type : typeSet) {
                if (type.equals(value)) {
                    return true;
                }
            }

            return false;
        }
    }
}
