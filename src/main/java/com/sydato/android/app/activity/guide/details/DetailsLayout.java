/*
 * Builds the DetailsContext for a guide or for one of its events or points of interest, and
 * inflates the details layout through it. getContext loads the guide and, when extraId is
 * non-zero, the matching event or point. It falls back to a guide-level context when the type is
 * unknown or the row is missing. Inflation wraps the inflater with that context and installs a
 * TypeFilter, so each view in the layout is kept or dropped by comparing its type and exclude
 * attributes with the context's type string.
 */
package com.sydato.android.app.activity.guide.details;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.Filter;
import com.sydato.android.activity.LayoutInterceptor;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.guide.details.guide.GuideDetailsContext;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsContext;
import com.sydato.android.app.activity.guide.details.session.LimitedSessionDetailsContext;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.GuideSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DetailsLayout {

    public static View inflate(Context context, LayoutInflater inflater, ViewGroup parent, int type, long id, long extraId) {
        DetailsContext detailsContext = getContext(context, type, id, extraId);
        return inflate(detailsContext, inflater, parent);
    }

    public static View inflate(DetailsContext detailsContext, LayoutInflater inflater, ViewGroup parent) {
        return inflate(detailsContext, inflater, parent, R.layout.view_details);
    }

    public static View inflate(DetailsContext detailsContext, LayoutInflater inflater, ViewGroup parent, int layoutRes) {
        String type = detailsContext.getType();
        LayoutInflater wrappedInflater = detailsContext.wrap(inflater);
        LayoutInterceptor.apply(wrappedInflater, new TypeFilter(type));
        return wrappedInflater.inflate(layoutRes, parent, false);
    }

    public static DetailsContext getContext(Context context, int type, long id, long extraId) {
        DetailsContext detailsContext = null;

        // The same id selects both the guide's session and the guide row within it.
        Guide guide = Persistence.GUIDE_SESSION.get(id).getGuideDao().load(id);

        // Example: type 2 with extraId 7 loads point 7 and builds a PoiDetailsContext; if point 7
        // does not exist, if extraId is 0, or if the type is 3, the guide context below is used
        // instead.
        if (extraId != 0) {
            DaoSession daoSession = Persistence.GUIDE_SESSION.get(id);

            if (type == 1) {
                GuideEvent event = daoSession.getGuideEventDao().load(extraId);
                if (event != null) {
                    detailsContext = new SessionDetailsContext(context, guide, event);
                }

            } else if (type == 4) {
                GuideEvent event = daoSession.getGuideEventDao().load(extraId);
                if (event != null) {
                    detailsContext = new LimitedSessionDetailsContext(context, guide, event);
                }

            } else if (type == 2) {
                GuidePoi poi = daoSession.getGuidePoiDao().load(extraId);
                if (poi != null) {
                    detailsContext = new PoiDetailsContext(context, guide, poi);
                }
            }
        }

        if (detailsContext == null) {
            detailsContext = new GuideDetailsContext(context, guide);
        }

        return detailsContext;
    }

    public static void addShareButton(Activity activity, View parent, long guideId, MenuDelegate.Observable menuObservable, int sortOrder) {

        Context context = parent.getContext();
        // Only views inflated through a ModuleDetailsContext get a share item; any other context
        // adds nothing.
        if (context instanceof ModuleDetailsContext) {
            ModuleDetailsContext moduleDetailsContext = (ModuleDetailsContext) context;
            Guide guide = Persistence.GUIDE_SESSION
                .get(guideId)
                .getGuideDao().load(guideId);

            //make sure sharing is ok to do for this guide
            if (GuideSet.get().getDownloadedWithId(guide.getId().intValue()).getSummary().sharing) {
                MenuItems.add(menuObservable, new ShareDetailsMenuItem(activity, guide, moduleDetailsContext.module), sortOrder);
            }
        }
    }

    // Inflate views for event detail if the view's type fields intersect with the input type
    // If the view has no type field, it is inflated
    private static class TypeFilter implements Filter {

        private final Set<String> typeSet = new HashSet<>();

        private TypeFilter(String typeFieldString) {
            // The context type may list several names separated by '|', so a|b becomes the set {a,
            // b}.
            typeSet.addAll(Arrays.asList(typeFieldString.split("\\|")));
        }

        @Override
        public boolean allow(String name, Context context, AttributeSet attrs) {
            String typeString = attrs.getAttributeValue(null, "type");
            String excludeString = attrs.getAttributeValue(null, "exclude");
            // A view is kept when it has no type or its type is in the set, and it has no exclude
            // or its exclude is not in the set. With the set {a, b}, type=b is kept, exclude=a is
            // dropped, and a view with neither attribute is kept.
            return (typeString == null || typeSet.contains(typeString)) && (excludeString == null || !typeSet.contains(excludeString));
        }
    }
}
