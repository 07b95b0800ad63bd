package com.sydato.android.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.persistence.TodoListGetter;
import com.sydato.android.ui.adapter.TodoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The guide's to-do list ("guideId" argument): its visible items in their order. Completed items
 * can be cleared; the list follows changes synced down from the server.
 */
public class TodoFragment extends ListFragment implements MessageListener {

    private TodoAdapter adapter;
    /**
     * Created on the first resume and kept afterwards. Both listeners are registered on resume and
     * removed on pause, always together.
     */
    private BroadcastMessageManager messageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.TODO_EMPTY));
        adapter = new TodoAdapter(loadItems(), getActivity());
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageManager == null) {
            messageManager = new BroadcastMessageManager(getActivity());
        }
        messageManager.registerListener("ITEM", this);
        messageManager.registerListener("CONTENT", this);
        // Reloading on resume picks up changes broadcast while the fragment was paused and not
        // listening.
        onMessage();
    }

    @Override
    public void onPause() {
        messageManager.unregisterListener("ITEM", this);
        messageManager.unregisterListener("CONTENT", this);
        super.onPause();
    }

    @Override
    public void onMessage() {
        // A message may arrive before the adapter exists or after the fragment has left its
        // activity; in both cases the reload is skipped.
        if (adapter != null && getActivity() != null) {
            adapter.refresh(loadItems());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is added in code under the clear_completed id, which onOptionsItemSelected
        // checks.
        menu.add(Menu.NONE, R.id.clear_completed, Menu.NONE, R.string.CLEAR_COMPLETED);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_completed) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.CLEAR_COMPLETED_CONFIRM_MESSAGE)
                    .setPositiveButton(R.string.CLEAR_COMPLETED, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The adapter is notified so the list drops the cleared rows at once.
                            adapter.clearCompleted();
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private List<TodoItemWrapper> loadItems() {
        // Each load opens a new database session.
        DaoSession session = new GuidebookDatabase(getActivity()).newAppSession();
        int guideId = getArguments().getInt("guideId");
        // Items are filtered by the list's id, so the list is resolved first.
        TodoList todoList = new TodoListGetter(getActivity(), session, guideId).get();

        List<TodoItem> items = session.getTodoItemDao().queryBuilder()
                .where(TodoItemDao.Properties.TodoListId.eq(todoList.getId()), TodoItemDao.Properties.Hidden.eq(false))
                .list();
        final Map<Long, Integer> ranks = new HashMap<>();
        for (TodoItem item : items) {
            TodoItemRank rank = session.getTodoItemRankDao().load(item.getId());
            // An item with no rank row, or with a null rank, sorts as rank 0.
            ranks.put(item.getId(), rank != null && rank.getRank() != null ? rank.getRank() : 0);
        }
        Collections.sort(items, new Comparator<TodoItem>() {
            @Override
            public int compare(TodoItem lhs, TodoItem rhs) {
                // Sorts ascending by rank: ranks 3, 0, 1 come out as 0, 1, 3. Collections.sort is
                // stable, so items with equal ranks keep their query order.
                return ranks.get(lhs.getId()) - ranks.get(rhs.getId());
            }
        });

        List<TodoItemWrapper> wrappers = new ArrayList<>();
        for (TodoItem item : items) {
            wrappers.add(new TodoItemWrapper(getActivity(), item));
        }
        return wrappers;
    }
}
