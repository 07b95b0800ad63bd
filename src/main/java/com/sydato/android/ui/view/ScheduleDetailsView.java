/*
 * Fills the detail area of one schedule row: a line of location and connections text, an action
 * icon or the user's avatar, and a pill label about registration for events with limited spaces.
 * setDetails is the entry point. It switches between icon and avatar for ad-hoc rows and rebuilds
 * the text items. When the row carries limited-event data, it also sets the pill text and picks
 * the icon from the event's registration status. Views are looked up once in the constructor, and
 * each setDetails call sets visibility again, so one instance can be rebound to another row.
 */
package com.sydato.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.RegisterStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleDetailsView {
    /**
     * Hour and minutes with an AM/PM marker, used when registration opens later the same day.
     */
    private final DateTimeFormatter sameDayFormatter  = DateTimeFormat.forPattern("h':'mm' 'aa");
    /**
     * Abbreviated month, a period, then the day of month, used when registration opens on a later
     * day.
     */
    private final DateTimeFormatter futureDayFormatter  = DateTimeFormat.forPattern("MMM'. 'd");

    private final LinearLayout rowDetailsView;
    private final ImageView alertImage;

    private final View avatarContainer;
    private final ImageView avatarImage;

    private final TextView eventLimitedText;

    public ScheduleDetailsView(View view) {
        rowDetailsView = (LinearLayout) view.findViewById(R.id.eventRowDetails);

        alertImage = (ImageView) view.findViewById(R.id.myAlertImage);

        avatarContainer = view.findViewById(R.id.avatarContainer);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);

        eventLimitedText = (TextView) view.findViewById(R.id.spacesTextLabel);

    }

    public void setDetails(Context context, ScheduleRowData row, boolean showIndicator) {
        // setIndicator below can change the action icon's visibility again, so this call must come
        // first.
        toggleActionImage(row.isAdHocEvent);
        setRowView(buildDetailItems(row.locationText, row.connectionsCount));

        EventLimitedData limitedData = row.eventLimitedData;

        if (limitedData != null) {
            // Made visible here, but setLimitedText hides the pill again when the event is not
            // limited or is over.
            eventLimitedText.setVisibility(View.VISIBLE);
            setLimitedText(limitedData.getIsLimited(), limitedData);
            // A row counts as the user's own when it has a non-empty alarm string.
            setIndicator(row.eventId, !TextUtils.isEmpty(row.alarmString),
                    limitedData.getIsLimited(), row.allowAdd, showIndicator, row.isPresetSchedule);
        } else {
            eventLimitedText.setVisibility(View.GONE);

            if (row.isAdHocEvent) {
                // The avatar shows only for ad-hoc rows without limited data. With no current
                // user, null avatar and name are passed.
                AccountUtil.setAvatar(context, avatarImage,
                    GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getAvatar() : null,
                    GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getFirstName() : null);
            }
        }
    }

    /**
     * The indicator is shown only when the caller asks for it and the row is outside a preset
     * schedule; otherwise it is made invisible after the allowAdd visibility set above.
     */
    private void setIndicator(long rowId, boolean me, boolean limitedHint, boolean allowAdd, boolean showIndicator, boolean isPresetSchedule) {
        alertImage.setVisibility(allowAdd ? View.VISIBLE : View.INVISIBLE);

        if (showIndicator && !isPresetSchedule) {
            // Without a registration limit the icon depends only on ownership: a check mark when
            // it is the user's own, an add icon otherwise.
            if (!limitedHint) {
                if (me) {
                    alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(),
                            R.drawable.ic_row_attending_check_selected, R.color.row_icon_primary));
                } else {
                    alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(),
                            R.drawable.ic_row_add, R.color.row_icon_primary));
                }
            } else {
                EventRegistration regMgr = new EventRegistration();
                // The registration status is looked up by event id each time the row is bound.
                int regStatus = regMgr.getRegistrationStatus(alertImage.getContext(), rowId);
                RegisterStatusViewModel regViewModel = new RegisterStatusViewModel(regStatus);

                // The icon is drawn half transparent while a register or unregister request is in
                // progress.
                setImageTransparent(alertImage, regViewModel.isRegistering() || regViewModel.isUnregistering());

                // Pending icon for in-progress requests or a waitlisted own row, check mark for a
                // registered own row, and the add icon in any other case, including registered
                // rows that are not the user's own.
                if (regViewModel.isRegistering() || regViewModel.isUnregistering() || (regViewModel.isWaitlisted() && me)) {
                    alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(),
                            R.drawable.ic_row_pending, R.color.row_icon_secondary));
                } else if (regViewModel.isRegistered() && me) {
                    alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(),
                            R.drawable.ic_row_attending_check_selected, R.color.row_icon_primary));
                } else {
                    alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(),
                            R.drawable.ic_row_add, R.color.row_icon_primary));
                }
            }
        } else {
            alertImage.setVisibility(View.INVISIBLE);
        }
    }

    private void setLimitedText(boolean isLimited, EventLimitedData limitedData) {
        // The text below is set even when the pill is hidden because the event is unlimited or
        // over.
        eventLimitedText.setVisibility(isLimited && !limitedData.isEventOver() ? View.VISIBLE : View.GONE);
        int openSpaces = limitedData.getOpenSpaces();

        EventStatusViewModel model = new EventStatusViewModel(limitedData);

        // Branch order matters. Closed registration on a future event gives an opening time.
        // Closed registration otherwise reads as closed. A full event, or a waitlist without open
        // registration, reads as full. Anything else shows the open spots.
        if (limitedData.getIsLimited() && !limitedData.getCanRegister() && limitedData.isEventInFuture()) {
            // Registration opening today shows only the time; a later day shows the month and day.
            if (limitedData.isRegistrationOpeningToday()) {
                eventLimitedText.setText(String.format(rowDetailsView.getResources()
                        .getString(R.string.REG_OPENS_TEMPLATE), sameDayFormatter.print(limitedData.getEventRegistrationTime())));
            } else {
                eventLimitedText.setText(String.format(rowDetailsView.getResources()
                        .getString(R.string.REG_OPENS_TEMPLATE), futureDayFormatter.print(limitedData.getEventRegistrationTime())));
            }

            eventLimitedText.setBackgroundResource(R.drawable.text_pill_bgd_normal);
            eventLimitedText.setTextColor(rowDetailsView.getResources().getColor(R.color.row_bgd));
        } else if (limitedData.getIsLimited() && !limitedData.getCanRegister()) {
            eventLimitedText.setText(R.string.REGISTRATION_CLOSED);

            eventLimitedText.setBackgroundResource(R.drawable.text_pill_bgd_danger);
            eventLimitedText.setTextColor(rowDetailsView.getResources().getColor(R.color.pill_text_danger));
        } else if (limitedData.getIsLimited() && (model.isEventFull() || (model.isOpenWaitlist() && !model.isOpenRegistration()))) {
            eventLimitedText.setText(R.string.FULL);

            eventLimitedText.setBackgroundResource(R.drawable.text_pill_bgd_danger);
            eventLimitedText.setTextColor(rowDetailsView.getResources().getColor(R.color.pill_text_danger));
        } else {
            // openSpaces both picks the plural form and fills the count. For example, 1 selects
            // the resource's "one" form.
            eventLimitedText.setText(eventLimitedText.getContext().getResources()
                    .getQuantityString(R.plurals.SESSION_SPOTS, openSpaces, openSpaces));

            eventLimitedText.setBackgroundResource(R.drawable.text_pill_bgd_normal);
            eventLimitedText.setTextColor(rowDetailsView.getResources().getColor(R.color.row_bgd));
        }
    }

    @SuppressLint("NewApi")
    private void setImageTransparent(ImageView image, boolean isTransparent) {
        // Newer platforms fade the whole view to 0.5. Older ones fade only the background to 128
        // of 255, and change nothing when there is no background.
        if (ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)) {
            image.setAlpha(isTransparent ? 0.5f : 1.0f);
        } else {
            if (image.getBackground() != null) {
                image.getBackground().setAlpha(isTransparent ? 128 : 255);
            }
        }
    }

    private void setRowView(List<DetailsItem> detailItems) {
        // Rows with neither location nor connections hide the whole details line.
        rowDetailsView.setVisibility(detailItems.isEmpty() ? View.GONE : View.VISIBLE);

        if (rowDetailsView.getVisibility() != View.GONE) {
            // Children are filled in order with the items. Leftover children get empty text, which
            // hides them. For example, three children and one item leave the second and third
            // hidden. Every child is cast to TextView.
            for (int i = 0; i < rowDetailsView.getChildCount(); i++) {
                if (i < detailItems.size()) {
                    setItemView((TextView) rowDetailsView.getChildAt(i),
                            detailItems.get(i).text, detailItems.get(i).icon);
                } else {
                    setItemView((TextView) rowDetailsView.getChildAt(i), "", 0);
                }
            }
        }
    }

    private void setItemView(TextView textView, String text, int icon) {
        textView.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        textView.setText(text);

        // An icon of 0 leaves the existing compound drawable in place. Cleared children keep their
        // old icon but are hidden.
        if (icon != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    DrawableUtil.tint(textView.getContext(), icon, R.color.row_icon_secondary), null, null, null);
        }
    }

    /**
     * Location always comes before connections, and null or empty values are skipped. With both
     * empty the list is empty and setRowView hides the details line.
     */
    private List<DetailsItem> buildDetailItems(String location, String connections) {
        List<DetailsItem> items = new ArrayList<>();

        boolean addLocation = !TextUtils.isEmpty(location);
        boolean addConnections = !TextUtils.isEmpty(connections);

        if (addLocation) {
            items.add(new DetailsItem(location, R.drawable.ic_row_location_small));
        }

        if (addConnections) {
            items.add(new DetailsItem(connections, R.drawable.ic_row_connections));
        }

        return items;
    }

    private void toggleActionImage(boolean isAdHoc) {
        // Ad-hoc rows show the avatar and hide the action icon; other rows do the reverse.
        avatarContainer.setVisibility(isAdHoc ? View.VISIBLE : View.GONE);
        avatarImage.setVisibility(isAdHoc ? View.VISIBLE : View.GONE);
        alertImage.setVisibility(!isAdHoc ? View.VISIBLE : View.GONE);
    }

    /**
     * One entry of the details line: its text and a drawable resource id, with 0 meaning no icon.
     */
    private class DetailsItem {
        public String text;
        public int icon;

        public DetailsItem(String text, int icon) {
            this.text = text;
            this.icon = icon;
        }
    }
}
