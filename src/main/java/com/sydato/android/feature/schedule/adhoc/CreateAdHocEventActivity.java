/*
 * Edits one ad hoc schedule item, or creates one when none matches the event id. The item (null
 * for a new one) and the working start, end and reminder live in fields; the pickers and the
 * reminder dialog change those fields and showTimes redraws them. Save checks the input, fills the
 * item and writes it with insertOrReplace, sets its reminder alarm and posts
 * MyScheduleUpdateEvent. Leaving or saving an edit returns to the item's details screen, while a
 * new item just closes. Delete cancels the alarm before removing the row.
 */
package com.sydato.android.feature.schedule.adhoc;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.AdHocScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent;
import com.sydato.android.app.activity.guide.details.session.SetReminderDialog;
import com.sydato.android.component.CompatDatePickerDialog;
import com.sydato.android.component.CompatTimePickerDialog;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.controller.sync.UUIDGenerator;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.joda.time.LocalDateTime;
import org.joda.time.Period;

/**
 * Makes or edits one of the user's own schedule items: a title, a place, a description, its
 * times (or a whole day) and a reminder. A new item starts at the next full hour and lasts an
 * hour.
 */
public class CreateAdHocEventActivity extends ObservableActivity {

    /**
     * Extra keys: the guide id goes as an int and the event id as a long.
     */
    private static final String KEY_GUIDE_ID = "guideId";
    private static final String KEY_EVENT_ID = "eventId";

    private AdHocScheduleItemDao dao;
    private AdHocScheduleItem item;
    private Guide guide;

    private EditText title;
    private EditText location;
    private EditText description;
    private CompoundButton allDay;
    private TextView startDate;
    private TextView startTime;
    private TextView endDate;
    private TextView endTime;
    private TextView reminder;

    /**
     * Working values; the item changes only in save. A reminder of 0 means none.
     */
    private LocalDateTime start;
    private LocalDateTime end;
    private int reminderMinutesBefore;

    /**
     * A new item for the guide that is open.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CreateAdHocEventActivity.class);
        // GUIDE_ID is cast to int because onCreate reads an int extra. With no event id,
        // onCreate's default of -1 applies.
        intent.putExtra(KEY_GUIDE_ID, (int) GlobalsUtil.GUIDE_ID);
        context.startActivity(intent);
    }

    public static void start(Context context, int guideId, long eventId) {
        Intent intent = new Intent(context, CreateAdHocEventActivity.class);
        intent.putExtra(KEY_GUIDE_ID, guideId);
        intent.putExtra(KEY_EVENT_ID, eventId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ad_hoc_event);

        // A new app session's DAO, used for both save and delete.
        dao = new GuidebookDatabase(this).newAppSession().getAdHocScheduleItemDao();
        int guideId = getIntent().getIntExtra(KEY_GUIDE_ID, -1);
        guide = GuideSet.get().getDownloadedWithId(guideId);
        // item is null in create mode; every later branch tells the two modes apart by this null.
        item = ScheduleUtil.getAdHocScheduleItem(this, guideId, getIntent().getLongExtra(KEY_EVENT_ID, -1));

        title = (EditText) findViewById(R.id.title);
        location = (EditText) findViewById(R.id.location);
        description = (EditText) findViewById(R.id.description);
        allDay = (CompoundButton) findViewById(R.id.allDay);
        startDate = (TextView) findViewById(R.id.startDate);
        startTime = (TextView) findViewById(R.id.startTime);
        endDate = (TextView) findViewById(R.id.endDate);
        endTime = (TextView) findViewById(R.id.endTime);
        reminder = (TextView) findViewById(R.id.reminder);

        if (item != null) {
            title.setText(item.getTitle());
            location.setText(item.getLocationName());
            description.setText(item.getDescription());
            // Boolean.TRUE.equals reads a stored null as false.
            allDay.setChecked(Boolean.TRUE.equals(item.getAllDay()));
            start = LocalDateTime.fromDateFields(item.getTimeStart());
            end = LocalDateTime.fromDateFields(item.getTimeEnd());
            // A stored null reminder becomes 0, meaning no reminder.
            reminderMinutesBefore = item.getReminderMinutesBefore() != null ? item.getReminderMinutesBefore() : 0;
        } else {
            // The next full hour: 14:37:12.500 becomes 14:00:00.000 and then 15:00, with the end
            // at 16:00. Exactly 14:00 also gives 15:00.
            start = LocalDateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).withMinuteOfHour(0).plusHours(1);
            end = start.plusHours(1);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(item != null ? R.string.EDIT_EVENT : R.string.NEW_EVENT);
        }

        allDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling changes only what is shown; start and end keep their times until save
                // trims them.
                showTimes();
            }
        });
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false);
            }
        });
        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given the current start.
                new SetReminderDialog(CreateAdHocEventActivity.this, start.toDate(), new SetReminderDialog.Listener() {
                    @Override
                    public void onReminderSet(int minutes) {
                        // A negative answer leaves the reminder unchanged; 0 is accepted and shows
                        // as no reminder.
                        if (minutes >= 0) {
                            reminderMinutesBefore = minutes;
                            showTimes();
                        }
                    }
                }).show();
            }
        });
        showTimes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save is always offered; Delete only when editing.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.save_button, 1, R.string.SAVE), MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.delete, 2, R.string.DELETE), MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.save_button) {
            save();
            return true;
        } else if (id == R.id.delete) {
            confirmDelete();
            return true;
        } else if (id == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the home button, so an edit returns to its details screen.
        close();
    }

    private void showTimes() {
        boolean isAllDay = allDay.isChecked();
        startDate.setText(DateFormat.getMediumDateFormat(this).format(start.toDate()));
        endDate.setText(DateFormat.getMediumDateFormat(this).format(end.toDate()));
        startTime.setText(DateFormat.getTimeFormat(this).format(start.toDate()));
        endTime.setText(DateFormat.getTimeFormat(this).format(end.toDate()));
        // Dates always show; the times hide for an all-day item.
        startTime.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
        endTime.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
        reminder.setText(reminderMinutesBefore > 0 ? ScheduleUtil.getAlarmText(reminderMinutesBefore, this) : getString(R.string.NO_REMINDER));
    }

    /**
     * Moving the start keeps the item's length.
     */
    private void pickDate(final boolean isStart) {
        LocalDateTime date = isStart ? start : end;
        new CompatDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker counts months from 0 and Joda from 1, so March is 3 in Joda, 2 in the
                // dialog and 3 again here. withDate keeps the time of day.
                setTime(isStart, (isStart ? start : end).withDate(year, monthOfYear + 1, dayOfMonth));
            }
        }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
    }

    private void pickTime(final boolean isStart) {
        LocalDateTime time = isStart ? start : end;
        new CompatTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picked time replaces hour and minute, with seconds and millis set to 0.
                setTime(isStart, (isStart ? start : end).withTime(hourOfDay, minute, 0, 0));
            }
        }, time.getHourOfDay(), time.getMinuteOfHour(), DateFormat.is24HourFormat(this)).show();
    }

    private void setTime(boolean isStart, LocalDateTime time) {
        if (isStart) {
            // Example: start 15:00, end 16:00, new start 17:30 gives a period of 2:30 and an end
            // of 18:30. Moving only the end may put it before the start, which save rejects.
            end = end.plus(new Period(start, time));
            start = time;
        } else {
            end = time;
        }
        showTimes();
    }

    /**
     * An item needs a title, and an end after its start (for a whole day, not before it).
     */
    private void save() {
        // A title of only spaces counts as empty.
        if (TextUtils.isEmpty(title.getText().toString().trim())) {
            ToastUtil.showToastCenter(this, R.string.PLEASE_ENTER_A_TITLE);
            return;
        }
        boolean isAllDay = allDay.isChecked();
        // All-day items run from the start day's midnight to 23:59:59 of the end day, so start and
        // end on the same day pass. An end day before the start day still fails.
        LocalDateTime itemStart = isAllDay ? start.withMillisOfDay(0) : start;
        LocalDateTime itemEnd = isAllDay ? end.withTime(23, 59, 59, 0) : end;
        // An end equal to the start is rejected as well.
        if (!itemEnd.isAfter(itemStart)) {
            ToastUtil.showToastCenter(this, R.string.ADMIN_EDIT_SESSION_END_TIME_BEFORE_START_TIME);
            return;
        }

        boolean isNew = item == null;
        // Only a new item gets a client id, the guide's ids and owner, and the user when one is
        // logged in; an existing item keeps its own.
        if (isNew) {
            item = new AdHocScheduleItem();
            item.setClientID(new UUIDGenerator().generate());
            item.setGuideId(guide.getGuideId());
            item.setProductIdentifier(guide.getProductIdentifier());
            item.setBuilderId((int) guide.getOwnerId());
            if (GlobalsUtil.CURRENT_USER != null) {
                item.setUserId(GlobalsUtil.CURRENT_USER.getId());
            }
        }
        item.setTitle(title.getText().toString().trim());
        item.setLocationName(location.getText().toString().trim());
        item.setDescription(description.getText().toString().trim());
        item.setAllDay(isAllDay);
        item.setTimeStart(itemStart.toDate());
        item.setTimeEnd(itemEnd.toDate());
        item.setReminderMinutesBefore(reminderMinutesBefore);
        // Every save stamps the edit time and takes the next version from ScheduleUtil.
        item.setEdited(new SystemTimestampProvider().getTimestamp());
        item.setReceived(ScheduleUtil.getNextVersion(this));
        // insertOrReplace writes new and existing items alike.
        dao.insertOrReplace(item);

        GuideEvent event = new GuideEvent(item);
        // The alarm is set on every save from the item just written, using the current reminder.
        ScheduleUtil.createEventAlertAlarm(this, reminderMinutesBefore, event, item.getProductIdentifier(), item.getGuideId(), true);
        EventBus.getDefault().post(new MyScheduleUpdateEvent());

        if (!isNew) {
            // Only an edit reopens its details screen; a new item returns to whoever opened this
            // screen.
            startActivity(EventDetailsActivity.getIntent(this, item.getGuideId(), item.getId(), true));
        }
        finish();
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.DELETE_EVENT_CONFIRM_MESSAGE)
                .setPositiveButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alarm is cancelled while the item still holds its data, before its
                        // row is deleted.
                        ScheduleUtil.cancelEventAlertAlarm(CreateAdHocEventActivity.this, item);
                        dao.delete(item);
                        EventBus.getDefault().post(new MyScheduleUpdateEvent());
                        finish();
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    /**
     * Leaving the editor of an item goes back to the item.
     */
    private void close() {
        // With no item, meaning a new item never saved, the screen just closes.
        if (item != null) {
            startActivity(EventDetailsActivity.getIntent(this, item.getGuideId(), item.getId(), true));
        }
        finish();
    }
}
