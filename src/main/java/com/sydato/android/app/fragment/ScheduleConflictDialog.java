/*
 * Warns that events clash with a schedule, listing them and letting the user go ahead or cancel. A
 * caller sets the events, the listener and whether conflicts are local, then calls show. show
 * inflates the layout, fills the list through onCreateView, and sets the title and the two
 * buttons. conflictsAreLocal, true by default, picks both the positive button text and the
 * message. Tapping a row opens that event's details.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.DateUtil;

import java.util.List;

/**
 * Each row in the list is clickable and opens the details screen for that event.
 */
public class ScheduleConflictDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView message;
    private DialogAdapter adapter;
    private Listener listener;
    private List<GuideEvent> guideEvents;
    private boolean isAddingMultipleEvents;
    private boolean conflictsAreLocal;

    public ScheduleConflictDialog(Context context) {
        super(context);
        // Local conflicts are the default, which gives the "add anyway" button text and the local
        // message unless setConflictsAreLocal(false) is called before show.
        conflictsAreLocal = true;
    }

    @Override
    public void show() {
        // The view is rebuilt on every show, so setters called before a later show take effect
        // then.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(getLayout(), null, false);
        onCreateView(view);
        setView(view);

        setTitle(getTitle());
        // With no listener set, either button only dismisses the dialog, as AlertDialog buttons do
        // by default.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(getPositiveText()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(getNegativeText()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        super.show();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Must be called with a non-null list before show, because onCreateView loops over it.
     */
    public void setGuideEvents(List<GuideEvent> guideEvents) {
        this.guideEvents = guideEvents;
    }

    public void setAddingMultipleEvents(boolean addingMultipleEvents) {
        isAddingMultipleEvents = addingMultipleEvents;
    }

    public void setConflictsAreLocal(boolean conflictsAreLocal) {
        this.conflictsAreLocal = conflictsAreLocal;
    }

    public int getTitle() {
        return R.string.MY_SCHEDULES_CONFLICT_DIALOG_TITLE;
    }

    public int getPositiveText() {
        // Example: with conflictsAreLocal false the positive button reads CONTINUE instead of
        // ADD_ANYWAY.
        return conflictsAreLocal ? R.string.ADD_ANYWAY : R.string.CONTINUE;
    }

    public int getNegativeText() {
        return R.string.CANCEL;
    }

    public int getLayout() {
        return R.layout.conflict_dialog;
    }

    public void onCreateView(View v) {
        listView = (ListView) v.findViewById(R.id.listView);
        message = (TextView) v.findViewById(R.id.message);
        adapter = new DialogAdapter(getContext());
        // Events keep the order of the given list; duplicates appear as separate rows.
        for (GuideEvent event : guideEvents) {
            adapter.add(event);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (conflictsAreLocal) {
            message.setText(R.string.MY_SCHEDULES_CONFLICT_DIALOG_MESSAGE_LOCAL);
        } else {
            message.setText(R.string.MY_SCHEDULES_CONFLICT_DIALOG_MESSAGE_LIMITED_CONFLICTS);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        GuideEvent event = adapter.getItem(i);
        // The intent is built with the application context and carries the event's guide id and
        // event id.
        Intent intent = EventDetailsActivity.getIntent(getContext().getApplicationContext(), event.getGuideId(), event.getId());
        // The new-task flag lets startActivity run from a context that may not be an Activity,
        // such as the dialog's own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public interface Listener {
        void onPositive();
        void onNegative();
    }

    public class DialogAdapter extends ArrayAdapter<GuideEvent> {

        public DialogAdapter(Context context) {
            super(context, R.layout.dialog_my_schedule_conflict_row);
        }

        @Override
        public View getView(final int position, View v, ViewGroup viewGroup) {
            // Inflated rows keep their time and title views in an ItemView tag, so recycled rows
            // skip the findViewById lookups.
            ItemView itemView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_my_schedule_conflict_row, null);
                itemView = new ItemView();
                itemView.timeView = (TextView) v.findViewById(R.id.time);
                itemView.titleView = (TextView) v.findViewById(R.id.title);
                v.setTag(itemView);
            } else {
                itemView = (ItemView) v.getTag();
            }

            final GuideEvent guideEvent = getItem(position);
            // Shows the event's local start time formatted by DateUtil, with the event name beside
            // it.
            itemView.timeView.setText(DateUtil.formatTime(getContext(), guideEvent.getLocalStartTime().toDate()));
            itemView.titleView.setText(guideEvent.getName());

            return v;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Returns true for every position, so all rows take clicks and none appear disabled.
            return true;
        }

        protected class ItemView {
            protected TextView timeView;
            protected TextView titleView;
        }
    }
}
