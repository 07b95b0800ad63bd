/*
 * Shows a form for creating or editing a schedule session. When it is inflated, it reads the guide
 * and the optional session from the host activity's intent extras and fills the fields in the
 * guide's time zone. Saving rebuilds a Session from the fields, diffs it against the loaded
 * session and sends only that diff to the schedule API. The view is the callback for both update
 * and delete, finishing the activity on success and showing a Snackbar otherwise. The location and
 * description are filled in asynchronously, by a network callback and by an observer of another
 * activity's result.
 */
package com.sydato.android.admin.sessions.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.admin.sessions.activity.AdminEditSessionActivity;
import com.sydato.android.admin.sessions.activity.AdminEditSessionDescriptionActivity;
import com.sydato.android.admin.sessions.util.Location;
import com.sydato.android.admin.sessions.util.LocationsApi;
import com.sydato.android.admin.sessions.util.ScheduleApi;
import com.sydato.android.admin.sessions.util.Session;
import com.sydato.android.admin.util.AdminAPIUtil;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.TranslatableField;
import com.sydato.android.ui.view.OnCheckedChangedVisibilityListener;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DiffUtil;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The layout must supply every bound id below. All other methods assume onFinishInflate has
 * already bound the fields and read the intent.
 */
public class EditSessionView extends FrameLayout implements Callback<ResponseBody> {

    @BindView(R.id.sessionName) EditText sessionName;
    @BindView(R.id.allDaySession) SwitchCompat allDaySession;

    @BindView(R.id.startDateTimeView) DateTimeView startDateTimeView;
    @BindView(R.id.endDateTimeView) DateTimeView endDateTimeView;

    @BindView(R.id.allDayDateView) DateView allDayDateView;

    @BindView(R.id.startEndDateTimeContainer) View startEndDateTimeContainer;

    @BindView(R.id.location) SessionLocationView location;

    @BindView(R.id.description) TextView description;
    @BindView(R.id.descriptionContainer) View descriptionContainer;
    @BindView(R.id.cancelSession) View cancelSession;

    /**
     * Once the formatting warning has been shown, later taps open the description editor without
     * asking again, whichever button was chosen.
     */
    private boolean hasShownFormattingWarning = false;
    /**
     * Set only when the description activity returns RESULT_OK. From then on updateSessionModel
     * converts the view's text to HTML instead of reusing the session's original HTML.
     */
    private boolean descriptionChanged = false;
    /**
     * Set when the location request returns a body. It lets updateSessionModel tell an empty
     * picker that is still waiting for the load from one the user cleared.
     */
    private boolean locationLoaded = false;

    private Guide guide;
    private Session session;
    private boolean isNewSession;

    /**
     * Handles the load of the session's first location id. A null body only logs the response
     * message and leaves locationLoaded false, so the session's existing locations are kept on
     * save.
     */
    private Callback<Location> locationCallback = new Callback<Location>() {
        @Override
        public void onResponse(Call<Location> call, Response<Location> response) {
            if (response.body() != null) {
                location.setSelectedLocation(response.body());
                locationLoaded = true;
            } else {
                Log.d("EditCreateSessionView", response.message());
            }
        }

        @Override
        public void onFailure(Call<Location> call, Throwable t) {
            t.printStackTrace();
        }
    };

    private final ScheduleApi scheduleApi = AdminAPIUtil.getScheduleApi();
    private final LocationsApi locationsApi = AdminAPIUtil.getLocationsApi();

    public EditSessionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any non-empty diff between the fields and the loaded session counts as unsaved. This
     * includes field values that differ only through formatting, such as times re-serialized from
     * the date views.
     */
    public boolean hasUnsavedChanges() {
        Session newSessionData = updateSessionModel();
        return !DiffUtil.isEmpty(DiffUtil.diff(Session.class, session, newSessionData));
    }

    /**
     * Nothing happens while validation fails, and validate shows the message itself. An empty diff
     * finishes the activity without a request. Otherwise the diff is sent and this view receives
     * the response.
     */
    public void save() {
        if (validate()) {
            Session newSessionData = updateSessionModel();
            // This local shadows the field and holds only the changed values, which is what
            // updateSession receives.
            Session session = DiffUtil.diff(Session.class, this.session, newSessionData);

            if (DiffUtil.isEmpty(session)) {
                ((Activity) getContext()).finish();
            } else if (this.session != null) {
                scheduleApi.updateSession(this.session.getId(), session, SessionState.getInstance(getContext()).getData(), getResources().getString(R.string.app_id))
                        .enqueue(this);
            }
        }
    }

    /**
     * The fields must be bound before anything else touches them. In the layout editor the method
     * stops after binding, because the context there is not an Activity. extractIntentExtras has
     * to run before the cancel button's visibility is set, since it decides isNewSession.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        if (isInEditMode()) return;

        extractIntentExtras();

        location.setObservableActivity((ObservableActivity)getContext());
        descriptionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens directly when there is no stored description to lose or the
                // warning was already shown. The view holds the description as plain text stripped
                // of markup, and saving an edited description replaces the stored HTML with HTML
                // built from that plain text.
                if ( isNewSession
                        || session.getDescriptionHtml() == null
                        || TextUtils.isEmpty(session.getDescriptionHtml().getWithDefaultLocale())
                        || hasShownFormattingWarning) {
                    ((ObservableActivity)getContext()).activityObservable.register(descriptionObserver);
                    // The observer is registered before the activity starts, so its result is not
                    // missed.
                    AdminEditSessionDescriptionActivity.start((Activity)getContext(), description.getText().toString());
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.WARNING)
                            .setMessage(R.string.ADMIN_SESSION_DESCRIPTION_FORMATTING_WARNING)
                            .setPositiveButton(R.string.YES_EDIT_ANYWAY, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((ObservableActivity)getContext()).activityObservable.register(descriptionObserver);
                                    if (isNewSession) {
                                        if (descriptionChanged) {
                                            AdminEditSessionDescriptionActivity.start((Activity)getContext(), description.getText().toString());
                                        } else {
                                            AdminEditSessionDescriptionActivity.start((Activity)getContext());
                                        }
                                    } else {
                                        // Unless the description was already edited here, the
                                        // editor receives the stored HTML reduced to plain text.
                                        String descriptionHtml = Html.fromHtml(session.getDescriptionHtml().getWithDefaultLocale()).toString();
                                        AdminEditSessionDescriptionActivity.start((Activity)getContext(), descriptionChanged ? description.getText().toString() : descriptionHtml);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    description.clearFocus();
                                }
                            })
                            .create()
                            .show();
                    // The flag is set as soon as the dialog opens, so cancelling it also counts as
                    // having seen the warning.
                    hasShownFormattingWarning = true;
                }
            }
        });

        // The switch chooses between the single date view and the start/end container. setSession
        // has already set its checked state, and notifyInitialState applies that state
        // immediately, so the first layout matches the loaded session.
        allDaySession.setOnCheckedChangeListener(new OnCheckedChangedVisibilityListener.Builder()
                .showWhenTrue(allDayDateView)
                .showWhenFalse(startEndDateTimeContainer)
                .notifyInitialState(allDaySession)
                .build());

        // New sessions hide the delete action because there is no stored session to delete.
        cancelSession.setVisibility(isNewSession ? View.GONE : View.VISIBLE);
        cancelSession.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.DELETE_SESSION_CONFIRM_MESSAGE)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The delete uses the same callback as save, so success finishes
                                // the activity and failure shows the generic error.
                                scheduleApi.deleteSession(session.getId(), SessionState.getInstance(getContext()).getData(), getResources().getString(R.string.app_id))
                                    .enqueue(EditSessionView.this);
                            }
                        })
                        .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Builds a full Session from the current fields for diffing, never mutating the loaded
     * session. Times are converted to UTC before they are formatted. For an all-day session, the
     * start and end are both the picked day's start in the date view's zone, expressed in UTC.
     */
    private Session updateSessionModel() {
        Session newSessionData = new Session();
        // Name
        newSessionData.setName(new TranslatableField());
        newSessionData.getName().putWithDefaultLocale(sessionName.getText().toString());

        // All day
        newSessionData.setAllDay(allDaySession.isChecked());

        // Time
        if (newSessionData.isAllDay()) {
            newSessionData.setStartTime(DateUtil.dateTimeToBuilderTimeString(allDayDateView.getData().toDateTime(DateTimeZone.UTC)));
            newSessionData.setEndTime(DateUtil.dateTimeToBuilderTimeString(allDayDateView.getData().toDateTime(DateTimeZone.UTC)));
        } else {
            newSessionData.setStartTime(DateUtil.dateTimeToBuilderTimeString(startDateTimeView.getData().toDateTime(DateTimeZone.UTC)));
            newSessionData.setEndTime(DateUtil.dateTimeToBuilderTimeString(endDateTimeView.getData().toDateTime(DateTimeZone.UTC)));
        }

        // Description
        newSessionData.setDescriptionHtml(new TranslatableField());
        // An unedited description copies the stored HTML verbatim, so it produces no diff.
        if (descriptionChanged) {
            newSessionData.getDescriptionHtml().putWithDefaultLocale(Html.toHtml(new SpannedString(description.getText())));
        } else {
            //Don't change if we haven't modified it
            if (session != null && session.getDescriptionHtml() != null) {
                newSessionData.getDescriptionHtml().putWithDefaultLocale(session.getDescriptionHtml().getWithDefaultLocale());
            }
        }

        // Location
        if (location.getSelectedLocation() != null && location.getSelectedLocation().getId() != -1) {
            newSessionData.setLocations(Arrays.asList(location.getSelectedLocation().getId()));
        } else if (location.getSelectedLocation() == null && !locationLoaded) {
            // Nothing selected and no location loaded yet, keep the session's existing locations
            newSessionData.setLocations(session.getLocations());
        } else {
            //Clear locations
            newSessionData.setLocations(new ArrayList<Integer>());
        }

        return newSessionData;
    }

    /**
     * A null session means creation. It starts from an empty Session and default times: start one
     * hour from now, end two hours from now, and the all-day date at midnight tomorrow, all in the
     * guide's zone. Date views are only filled when a guide was read.
     */
    private void setSession(Session session) {
        // Dates are shown in the guide's time zone
        if (session != null) {
            this.session = session;
            sessionName.setText(this.session.getName().getWithDefaultLocale());
            allDaySession.setChecked(session.isAllDay());

            if (guide != null) {
                startDateTimeView.setTimeZone(guide.getSummary().dateTimeZone);
                startDateTimeView.setDateTime(DateTime.parse(session.getStartTime()).toDateTime(guide.getSummary().dateTimeZone));

                endDateTimeView.setTimeZone(guide.getSummary().dateTimeZone);
                endDateTimeView.setDateTime(DateTime.parse(session.getEndTime()).toDateTime(guide.getSummary().dateTimeZone));

                allDayDateView.setTimeZone(guide.getSummary().dateTimeZone);
                // The all-day date is the start time's day in the guide's zone, truncated to
                // midnight.
                allDayDateView.setDate(DateTime.parse(session.getStartTime()).toDateTime(guide.getSummary().dateTimeZone).withTimeAtStartOfDay());
            }

            if (session.getDescriptionHtml() != null) {
                Spanned htmlDescription = Html.fromHtml(session.getDescriptionHtml().getWithDefaultLocale());
                // Only the plain text of the HTML is shown. This is why editing triggers the
                // formatting warning.
                description.setText(htmlDescription.toString());
            }

            // Only the first location id is fetched, and its result arrives later through
            // locationCallback.
            if (session.getLocations() != null && !session.getLocations().isEmpty()) {
                // Load in the location
                locationsApi.getLocation(session.getLocations().get(0), SessionState.getInstance(getContext()).getData())
                    .enqueue(locationCallback);
            } else {
                location.setSelectedLocation(null);
            }

        } else {
            // Creating a new session
            this.session = new Session();

            if (guide != null) {
                this.startDateTimeView.setTimeZone(guide.getSummary().dateTimeZone);
                this.startDateTimeView.setDateTime(DateTime.now(guide.getSummary().dateTimeZone).plusHours(1));

                this.endDateTimeView.setTimeZone(guide.getSummary().dateTimeZone);
                this.endDateTimeView.setDateTime(DateTime.now(guide.getSummary().dateTimeZone).plusHours(2));

                this.allDayDateView.setTimeZone(guide.getSummary().dateTimeZone);
                this.allDayDateView.setDate(DateTime.now(guide.getSummary().dateTimeZone).withTimeAtStartOfDay().plusDays(1));
            }
        }
    }

    /**
     * A session is treated as new exactly when SESSION_KEY is absent. Any RuntimeException while
     * reading the extras is printed and swallowed, leaving guide and session as far as they were
     * set.
     */
    private void extractIntentExtras() {
        if (((Activity)getContext()).getIntent() != null) {
            Bundle extras = ((Activity)getContext()).getIntent().getExtras();
            if (extras != null) {
                try {
                    guide = new GuideParams(extras).getGuide();
                    isNewSession = !extras.containsKey(AdminEditSessionActivity.SESSION_KEY);
                    setSession(
                            isNewSession
                                    ? null
                                    : ((Session)extras.getParcelable(AdminEditSessionActivity.SESSION_KEY)));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the description editor's result. On RESULT_OK it stores the text, marks the
     * description changed and unregisters, returning true. Other result codes return false and
     * keep the observer registered. The request code is not checked.
     */
    private ActivityDelegate.Observer descriptionObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                if (description != null) {
                    description.setText(data.getStringExtra("description"));
                    descriptionChanged = true;
                }

                ((ObservableActivity)getContext()).activityObservable.unregister(this);
                return true;
            }
            return false;
        }
    };

    /**
     * Shared by update and delete. Any successful HTTP status finishes the activity, and any other
     * status shows the generic error.
     */
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            ((Activity) getContext()).finish();
        } else {
            showError(R.string.AN_UNKNOWN_ERROR_OCCURED_ADMIN_EDIT_SESSION);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        showError(R.string.AN_UNKNOWN_ERROR_OCCURED_ADMIN_EDIT_SESSION);
    }

    private void showError(int messageRes) {
        // A duration of 0 is Snackbar.LENGTH_LONG.
        Snackbar.make(this, getResources().getString(messageRes), 0)
                .show();
    }

    /**
     * Checks run in order, and only the first failure's message is shown. The end time is only
     * compared when the session is not all-day, and an end equal to the start passes, since
     * isBefore is strict.
     */
    private boolean validate() {
        //Require session name
        if (TextUtils.isEmpty(sessionName.getText())) {
            showError(R.string.ADMIN_EDIT_SESSION_NO_SESSION_NAME);
        } else if (!allDaySession.isChecked()
            && endDateTimeView.getData().isBefore(startDateTimeView.getData())) {
                showError(R.string.ADMIN_EDIT_SESSION_END_TIME_BEFORE_START_TIME);
        } else {
            return true;
        }
        return false;
    }
}
