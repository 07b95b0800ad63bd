/*
 * A footer button on a point-of-interest details screen that adds the point to the user's to-do
 * list, or hides the to-do item that already exists for it. onAttachedToWindow wires it up: it
 * needs a PoiDetailsContext whose base context is a FragmentActivity, finds or creates the shared
 * to-do dialog, and subscribes to "ITEM" and "CONTENT" broadcasts, which onDetachedFromWindow
 * drops. Clicking with no item opens the dialog. The dialog's positive answer builds the item,
 * syncs, logs analytics and refreshes. refresh derives the label, icon and selected state from
 * whether an item exists.
 */
package com.sydato.android.app.activity.guide.details.poi;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoList;
import com.sydato.android.app.fragment.TodoDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.TodoItemBuilder;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.persistence.TodoListGetter;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.TodoUtil;

public class PoiActionView extends RelativeLayout implements View.OnClickListener, YesNoDialogFragment.YesNoListener, MessageListener {

    private TextView textView;
    private PoiDetailsContext context;
    private FragmentActivity activity;

    /**
     * Shared with the fragment manager under the tag "POI_DIALOG", so a dialog that was restored
     * can be picked up again.
     */
    private TodoDialogFragment dialog;
    private final BroadcastMessageManager messageManager;

    @Override
    public void onPositive() {
        // A fresh app DAO session is used for both the list lookup and the new item.
        DaoSession session = new GuidebookDatabase(context).newAppSession();

        // The guide id is narrowed to int for the list lookup.
        TodoList todoList = new TodoListGetter(context, session, context.guide.getId().intValue()).get();
        // The title is whatever the user typed in the dialog. The attachment name and URL tie the
        // item to this guide and poi.
        TodoItem item = new TodoItemBuilder()
                .setTodoList(todoList)
                .setTitle(dialog.getPoiText())
                .setAttachmentName(context.getTitle())
                .setAttachmentUrl(
                        TodoUtil.getPoiUrl(
                            context.guide.getId(),
                            context.poi.getId()
                        )
                ).build(context, session);

        // Syncs the new item before the analytics event is logged.
        TodoUtil.syncUp(context);
        trackTodoCreated(item);

        dialog.dismiss();
        // Runs after dismiss so the button flips to its remove state.
        refresh();
    }

    @Override
    public void onNegative() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        TodoItemWrapper wrapper = this.getWrapper();
        // A null wrapper means no to-do item exists for this guide and poi pair.
        if (wrapper == null) {
            dialog.show(activity.getSupportFragmentManager(), "POI_DIALOG");
        } else {
            // An existing item is marked hidden rather than removed, and refresh then shows the
            // add state again.
            wrapper.setHidden(true);
            this.refresh();
        }
    }

    @Override
    public void onMessage() {
        refresh();
    }

    public PoiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Created here, but listeners are registered only while the view is attached.
        this.messageManager = new BroadcastMessageManager(context);
        this.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView = (TextView) this.findViewById(R.id.text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor, skips the casts, the dialog setup and the database reads below.
        if (isInEditMode()) { return; }

        // setup context for calling activity
        this.context = (PoiDetailsContext) getContext();
        // Throws ClassCastException unless the details context wraps a FragmentActivity.
        activity = (FragmentActivity) context.getBaseContext();

        // retrieve existing dialog instance
        dialog = (TodoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("POI_DIALOG");
        // Reuses a dialog that the fragment manager kept, for example across recreation, before it
        // builds a new one with the poi's title and location.
        if (dialog == null) {
            dialog = TodoDialogFragment.newInstance(context.getTitle(), context.getLocation());
        }
        // Set on every attach, because a restored dialog does not carry this view as its listener.
        dialog.setListener(this);

        messageManager.registerListener("ITEM", this);
        messageManager.registerListener("CONTENT", this);

        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        messageManager.unregisterListener("ITEM", this);
        messageManager.unregisterListener("CONTENT", this);
    }

    /**
     * When the poi does not allow adding, the whole view is GONE. Otherwise, for example when an
     * item exists, it shows INFO_REMOVE with a check icon tinted in the selected footer color, and
     * it is marked selected.
     */
    private void refresh() {
        if (context.poi.getAllowAdd()) {
            setVisibility(VISIBLE);

            boolean selected = (this.getWrapper() != null);

            textView.setText(selected ? context.getString(R.string.INFO_REMOVE) : context.getString(R.string.INFO_TODO));

            textView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(context,
                selected ? R.drawable.attending_check : R.drawable.button_icon_add,
                selected ? R.color.button_footer_text_selected : R.color.button_footer_text), null, null, null);

            setSelected(selected);
        } else {
            setVisibility(GONE);
        }
    }

    private TodoItemWrapper getWrapper() {
        // The guide and poi ids are passed as strings to the wrapper lookup.
        String guideId = String.valueOf(context.guide.getId());
        String poiId = String.valueOf(context.poi.getId());

        return TodoItemWrapper.getTodoItemWrapper(context, guideId, poiId);
    }

    private void trackTodoCreated(TodoItem todoItem) {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("TodoCreated")
                .addProperty("guide_id", context.guide.getId())
                .addProperty("content_id", todoItem.getId())
                .addProperty("content_type", "POI")
                .build(), GlobalsUtil.GUIDE_OWNER_ID);
    }
}
