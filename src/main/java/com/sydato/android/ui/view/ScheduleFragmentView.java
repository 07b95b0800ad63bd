/*
 * Binds a schedule screen's progress indicator and sticky-header list to a ScheduleCursorAdapter,
 * and sends list interactions back to the owning ScheduleFragment. The constructor shows the
 * progress view until an adapter exists. setAdapter then switches to the list and, if Now reports
 * a pending jump for the date, scrolls to the current-time row. Row taps and add-to-schedule taps
 * first ask the adapter whether the row may be acted on, and show the adapter's toast message if
 * not. Add taps then add the event, remove it directly, or confirm the removal through a waitlist
 * or unregister dialog.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.sydato.android.R;
import com.sydato.android.app.fragment.ScheduleFragment;
import com.sydato.android.app.fragment.UnregisterDialog;
import com.sydato.android.app.fragment.UnwaitlistDialog;
import com.sydato.android.controller.Now;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.ui.adapter.ScheduleCursorAdapter;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleFragmentView implements AdapterView.OnItemClickListener,
        ScheduleCursorAdapter.OnAddToMyScheduleListener {


    private final View progress;
    private final StickyListHeadersListView listView;
    private ScheduleCursorAdapter adapter;
    private ScheduleFragment fragment;

    /**
     * Scrolls to the adapter's current-time row and then tells Now it was shown. Positions of zero
     * or below are ignored, so nothing is scrolled or reported in that case.
     */
    public void showNowTime() {
        if (adapter != null) {
            int position = adapter.getNowPosition();
            if (position > 0) {
                listView.setSelection(position);
                Now.onNowTimeShown();
            }
        }
    }

    /**
     * Shows the progress view while loading and the schedule list otherwise.
     */
    public void showLoading(boolean isLoading, LocalDate date) {
        progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        listView.setVisibility(isLoading == true ? View.GONE : View.VISIBLE);
        // The jump to the current time runs only when the list becomes visible. The constructor's
        // loading call passes a null date, but that call never reaches this branch.
        if (!isLoading) {
            if (Now.isNowTimePending(date)) {
                showNowTime();
            }
        }
    }

    /**
     * If the fragment already holds an adapter, it is attached at once. Otherwise the progress
     * view stays up until setAdapter is called.
     */
    public ScheduleFragmentView(View view, ScheduleFragment fragment) {
        listView = (StickyListHeadersListView) view.findViewById(R.id.list);
        progress = view.findViewById(R.id.progress);
        listView.setOnItemClickListener(this);

        this.fragment = fragment;

        if (fragment.getAdapter() == null) {
            showLoading(true, null);
        } else {
            setAdapter(fragment.getAdapter(), fragment.getDate());
        }
    }

    /**
     * Attaching an adapter also hides the progress view and may jump to now. Registering this view
     * as the add listener sends the adapter's add taps to onAddToMySchedule.
     */
    public void setAdapter(ScheduleCursorAdapter adapter, LocalDate date) {

        listView.setAdapter(adapter);
        this.adapter = adapter;
        showLoading(false, date);

        this.adapter.setOnAddToMyScheduleListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Allowed rows are passed to the fragment by position. Disallowed rows get the adapter's
        // explanatory toast instead.
        if (!adapter.isCheckItemAllowed(position)) {
            showToastHelper(view.getContext(), position);
        } else {
            fragment.onItemClicked(position);
        }
    }

    /**
     * The last toast created, kept so that taps do not stack new toasts while it is still on
     * screen.
     */
    private Toast toast;

    private void showToastHelper(Context context, int position) {
        // While the previous toast's view is still showing, nothing new is created. This keeps
        // rapid repeated taps from queueing toasts.
        boolean alreadyShowing = toast != null && toast.getView().isShown();
        if (!alreadyShowing) {
            int clickString = adapter.getItemClickToastMessage(position);
            String message = "";
            // A message id of 0 means there is no message. The toast is still created but never
            // shown, so its view is not showing and the next tap is not blocked.
            if (clickString == 0) {
                message = "";
            } else {
                message = context.getString(clickString);
            }
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            if (!TextUtils.isEmpty(message)) {
                toast.show();
            }
        }
    }

    @Override
    public void onAddToMySchedule(final Context context, final int position) {
        if (!adapter.isCheckItemAllowed(position)) {
            showToastHelper(context, position);
            return;
        }

        // The action depends on two flags: whether the event id is already in My Schedule, and
        // whether the adapter marks the row as limited space.
        boolean isAddedToSchedule = ScheduleUtil.isAddedToMySchedule(context, adapter.getItemId(position));
        boolean isLimitedSpace = adapter.getIsItemLimited(position);

        // If the event is added and limited, removal is confirmed by a dialog. If only added, it
        // is removed directly. If not added, it is added, and limited events get setLocalDates
        // called first.
        if (isAddedToSchedule && isLimitedSpace) { // Already added to schedule
            GuideEvent event = adapter.getGuideEventCursor(position).toGuideEvent();
            showConfirmation(event);
        } else if (isAddedToSchedule) {
            GuideEvent event = adapter.getGuideEventCursor(position).toGuideEvent();
            fragment.removeFromSchedule(context, event);
        } else {
            if (isLimitedSpace) {
                GuideEvent event = adapter.getGuideEventCursor(position).toGuideEvent();
                event.setLocalDates();
                fragment.addToSchedule(event);
            } else {
                GuideEvent event = adapter.getGuideEventCursor(position).toGuideEvent();
                fragment.addToSchedule(event);
            }
        }
    }

    /**
     * The dialog is chosen by whether the event id is on the waitlist. In both dialogs the
     * positive button removes the event from the schedule and dismisses; the negative button only
     * dismisses.
     */
    private void showConfirmation(final GuideEvent data) {
        boolean isOnWaitlist = ScheduleUtil.isOnWaitlist(fragment.getContext(), data.getId());
        if (isOnWaitlist) {
            UnwaitlistDialog.create(fragment.getContext(), new UnwaitlistDialog.Listener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    fragment.removeFromSchedule(fragment.getContext(), data);
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            UnregisterDialog.create(fragment.getContext(), new UnregisterDialog.Listener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    fragment.removeFromSchedule(fragment.getContext(), data);
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Shows a one-button dialog saying that registration is closed.
     */
    private void onRegistrationClosed() {
        new AlertDialog.Builder(listView.getContext())
                .setTitle(R.string.BUMMER_DIALOG_TITLE)
                .setMessage(R.string.REGISTRATION_CLOSED_DIALOG_MESSAGE)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * The event's local registration start is printed twice: once as weekday, month abbreviation
     * and day, once as hour:minutes with AM/PM. The two strings fill the message's placeholders in
     * that order.
     */
    private void onRegistrationNotOpenYet(GuideEvent event) {
        DateTimeFormatter df = DateTimeFormat.forPattern("EEEE', 'MMM' 'd");
        DateTimeFormatter tf = DateTimeFormat.forPattern("h':'mm' 'aa");
        String message = String.format(listView.getContext().getString(R.string.REGISTRATION_NOT_OPEN_YET_DIALOG_MESSAGE),
                df.print(event.getLocalRegistrationStartTime()),
                tf.print(event.getLocalRegistrationStartTime()));
        new AlertDialog.Builder(listView.getContext())
                .setTitle(R.string.REGISTRATION_NOT_OPEN_YET_DIALOG_TITLE)
                .setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
