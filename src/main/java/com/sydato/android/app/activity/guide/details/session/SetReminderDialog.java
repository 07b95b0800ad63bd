/*
 * A bottom sheet that asks how long before a session's start to be reminded. The constructor fills
 * the list with lead times picked by how far away the start is, and wires a "no thanks" button.
 * Each row posts a ReminderTimeSelectedEvent on the default EventBus. The dialog registers for
 * these events only once it is shown, through its internal show listener, then stores the minutes
 * and dismisses. dismiss unregisters and always reports a value to the Listener: the chosen
 * minutes, 0 for "no thanks", or -1 if the sheet closed with no choice.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.ui.recyclerview.BindableRecyclerViewAdapter;
import com.sydato.android.ui.recyclerview.GuidebookRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SetReminderDialog extends BottomSheetDialog {

    public static final String FRAGMENT_TAG = "FRAGMENT_SCHEDULE_SET_REMINDER";

    private final OnShowListener onShowListener;
    private final Adapter adapter;
    private final Listener listener;
    private final Date startTime;

    /**
     * -1 means nothing chosen yet, 0 means the user declined, and a positive value is minutes
     * before the start.
     */
    private long remindMinutesBefore = -1;

    /**
     * All of these are minute counts. MINUTES.toMinutes(10) is just 10, ONE_DAY is 1440, ONE_WEEK
     * is 10080 and TWO_WEEKS is 20160.
     */
    private static final long TEN_MINUTES = TimeUnit.MINUTES.toMinutes(10);
    private static final long FIFTEEN_MINUTES = TimeUnit.MINUTES.toMinutes(15);
    private static final long THIRTY_MINUTES = TimeUnit.MINUTES.toMinutes(30);
    private static final long ONE_HOUR = TimeUnit.HOURS.toMinutes(1);
    private static final long ONE_DAY = TimeUnit.DAYS.toMinutes(1);
    private static final long ONE_WEEK = TimeUnit.DAYS.toMinutes(7);
    private static final long TWO_WEEKS = TimeUnit.DAYS.toMinutes(14);

    public SetReminderDialog(Context context, Date startTime, final Listener listener) {
        super(context);

        onShowListener = new OnShowListener();

        this.startTime = startTime;
        this.listener = listener;
        View ssView = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_reminder, null);
        GuidebookRecyclerView list = (GuidebookRecyclerView) ssView.findViewById(R.id.recyclerView);
        this.adapter = new Adapter();

        addMenuItems();
        list.setAdapter(adapter);

        TextView none = (TextView) ssView.findViewById(R.id.none);
        none.setText(R.string.NO_THANKS);
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetReminderDialog.this.remindMinutesBefore = 0;
                dismiss();
            }
        });

        // This calls super directly because the override below only stores the caller's listener
        // inside the wrapper. Calling the override here would never install the wrapper itself.
        super.setOnShowListener(onShowListener);
        setContentView(ssView);
    }

    /**
     * EventBus delivers here on the main thread, and only between registration in onShow and the
     * unregister in dismiss.
     */
    public void onEventMainThread(ReminderTimeSelectedEvent event) {
        this.remindMinutesBefore = event.getMinutes();
        dismiss();
    }

    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);

        // The int cast is lossless, since the largest option, TWO_WEEKS, is 20160.
        listener.onReminderSet((int) remindMinutesBefore);

        super.dismiss();
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.onShowListener.setListener(onShowListener);
    }

    /**
     * Minutes until start are truncated toward zero. For example, a start 3 days away is 4320
     * minutes, which is above 1440 and at most 10080, so the options are 10, 15, 30 and 60 minutes
     * plus one day. A start already past gives a negative value and falls into the first branch.
     */
    private void addMenuItems() {
        Calendar now = Calendar.getInstance();

        long diff = startTime.getTime() - now.getTime().getTime();
        long timeUntilStart = TimeUnit.MILLISECONDS.toMinutes(diff);

        if (timeUntilStart <= ONE_DAY) {
            // < 1 day, 10,15,30,60 min
            adapter.addItem(TEN_MINUTES);
            adapter.addItem(FIFTEEN_MINUTES);
            adapter.addItem(THIRTY_MINUTES);
            adapter.addItem(ONE_HOUR);
        } else if (timeUntilStart <= ONE_WEEK) {
            // 1 day - 1 week, 10,15,30,60 min, day
            adapter.addItem(TEN_MINUTES);
            adapter.addItem(FIFTEEN_MINUTES);
            adapter.addItem(THIRTY_MINUTES);
            adapter.addItem(ONE_HOUR);
            adapter.addItem(ONE_DAY);
        } else if (timeUntilStart <= TWO_WEEKS) {
            // 1-2 week, 10,15,30,60 min, day, wk
            adapter.addItem(TEN_MINUTES);
            adapter.addItem(FIFTEEN_MINUTES);
            adapter.addItem(THIRTY_MINUTES);
            adapter.addItem(ONE_HOUR);
            adapter.addItem(ONE_DAY);
            adapter.addItem(ONE_WEEK);
        } else {
            // 2+ weeks, 10 min, day, wk, 2wk
            adapter.addItem(TEN_MINUTES);
            adapter.addItem(ONE_DAY);
            adapter.addItem(ONE_WEEK);
            adapter.addItem(TWO_WEEKS);
        }
    }

    /**
     * Binds each Long minute value into a SetReminderDialogItem inflated from the list-item
     * layout.
     */
    private class Adapter extends BindableRecyclerViewAdapter<SetReminderDialogItem, Long> {

        public Adapter() {
            super(R.layout.schedule_reminder_list_item);
        }

    }

    public interface Listener {
        void onReminderSet(int minutes);
    }

    /**
     * Runs on show: it registers the dialog with EventBus, forces the sheet fully expanded, then
     * forwards to any listener set by a caller.
     */
    private class OnShowListener implements DialogInterface.OnShowListener {

        private DialogInterface.OnShowListener listener;

        @Override
        public void onShow(DialogInterface dialog) {
            EventBus.getDefault().register(SetReminderDialog.this);

            // design_bottom_sheet is the container id that the support library's BottomSheetDialog
            // uses for its content.
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(
                    R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (listener != null) {
                listener.onShow(dialog);
            }
        }

        public void setListener(DialogInterface.OnShowListener listener) {
            this.listener = listener;
        }
    }

}
