package com.sydato.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.util.TodoUtil;

import java.util.ArrayList;
import java.util.List;

public class TodoAdapter extends BaseAdapter {

    private Context context;
    private List<TodoItemWrapper> items;

    public TodoAdapter(List<TodoItemWrapper> items, Context context) {
        this.context = context;
        // The list is kept as passed, so removals in clearCompleted also shrink the caller's list.
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = checkAndGetView(convertView);
        bindView(rowView, getItem(position));
        return rowView;
    }

    public View checkAndGetView(View convertView) {
        if (convertView == null)
            convertView = newView();
        else {
            if (!(convertView.getTag() instanceof TodoRowView)) {
                new TodoRowView(convertView);
            }
        }
        return convertView;
    }

    public View newView() {
        View rowView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.todorow, null);

        new TodoRowView(rowView);
        return rowView;
    }

    public void bindView(View rowView, TodoItemWrapper todoItemWrapper) {
        TodoRowView viewHolder = (TodoRowView) rowView.getTag();

        viewHolder.todoTitle.setText(todoItemWrapper.getTitle());
        displayRadioButton(todoItemWrapper, viewHolder);
        attachOnClickListeners(rowView, todoItemWrapper, viewHolder);
    }

    public void refresh(List<TodoItemWrapper> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void clearCompleted() {
        // The loop runs over a copy so that removing from items inside it doesn't break the
        // iteration.
        List<TodoItemWrapper> allItems = new ArrayList<>(items);
        for (TodoItemWrapper todoItemWrapper : allItems) {
            if (todoItemWrapper.isCompleted()) {
                // Each completed item is marked hidden before it is removed, and the single syncUp
                // runs after the loop.
                todoItemWrapper.setHiddenNoSync(true);
                items.remove(todoItemWrapper);
            }
        }
        TodoUtil.syncUp(context);
    }

    public TodoItemWrapper getItem(int i) {
        return items.get(i);
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return items.get(position).getLongId();
    }

    private void displayRadioButton(TodoItemWrapper todo, TodoRowView holder) {
        if (todo.isCompleted()) {
            holder.radioButton.setImageResource(R.drawable.radio_input_checked);
        } else {
            holder.radioButton.setImageResource(R.drawable.ic_row_checkbox_unchecked);
        }
    }

    private void attachOnClickListeners(View rowView, TodoItemWrapper todoItemWrapper, TodoRowView viewHolder) {
        TaskClickListener onClickListener = new TaskClickListener(viewHolder, todoItemWrapper);
        // The completion overlay gets the listener on every row, with or without an attachment.
        viewHolder.radioButtonOverlay.setOnClickListener(onClickListener);

        if (!TextUtils.isEmpty(todoItemWrapper.getAttachmentUrl())) {
            viewHolder.disclousureArrow.setVisibility(View.VISIBLE);
            viewHolder.todoReference.setVisibility(View.VISIBLE);
            viewHolder.todoReference.setText(todoItemWrapper.getAttachmentName());
            rowView.setBackgroundResource(R.drawable.row_selector);

            // Only rows with an attachment become clickable; the else branch clears the listener
            // and resets the background because a recycled row may still carry both from an
            // earlier item.
            rowView.setOnClickListener(onClickListener);
        } else {
            viewHolder.disclousureArrow.setVisibility(View.GONE);
            viewHolder.todoReference.setVisibility(View.GONE);
            rowView.setOnClickListener(null);
            rowView.setBackgroundResource(R.color.row_bgd);
        }
    }

    public static class TodoRowView {
        public final View disclousureArrow;
        public final TextView todoTitle;
        public final TextView todoReference;
        public final ImageView radioButton;
        public final View radioButtonOverlay;

        public TodoRowView(View rowView) {
            this.disclousureArrow = rowView.findViewById(R.id.disclosureArrow);
            this.todoTitle = (TextView) rowView.findViewById(R.id.todoTitle);
            this.todoReference = (TextView) rowView.findViewById(R.id.todoReference);
            radioButton = (ImageView) rowView.findViewById(R.id.radioButton);
            radioButtonOverlay = rowView.findViewById(R.id.radioButtonOverlay);
            rowView.setTag(this);
        }
    }

    private class TaskClickListener implements View.OnClickListener {

        private final TodoRowView view;
        private final TodoItemWrapper todoItemWrapper;

        private TaskClickListener(
                TodoRowView view, TodoItemWrapper todoItemWrapper) {
            this.view = view;
            this.todoItemWrapper = todoItemWrapper;
        }

        @Override
        public void onClick(View view) {
            // The overlay is told apart from the row by view id, since one listener serves both.
            if (view.getId() == R.id.radioButtonOverlay) {
                radioButtonOnClick();
            } else {
                rowViewOnclick(view);
            }
        }

        private void radioButtonOnClick() {
            if (!todoItemWrapper.isCompleted()) {
                // The image and flag are updated in place, so the tap needs no rebind of the row.
                view.radioButton.setImageResource(R.drawable.radio_input_checked);
                todoItemWrapper.setCompleted(true);
            } else {
                view.radioButton.setImageResource(R.drawable.ic_row_checkbox_unchecked);
                todoItemWrapper.setCompleted(false);
            }
        }

        private void rowViewOnclick(View view) {

            if (!TextUtils.isEmpty(todoItemWrapper.getAttachmentUrl())) {
                UriLauncher.launch(todoItemWrapper.getAttachmentUrl(), view.getContext());
            } else {
                // Reached only if a row is clicked while its item has no attachment URL.
                Log.d("Guidebook", "Row click on null todo attachment");
            }

        }

    }

}
