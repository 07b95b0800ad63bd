/*
 * Lists the guide's notes, loaded in the background by AsyncNoteLoader, and edits one at a time in
 * EditNoteActivity. The editor's result comes back through an observer registered on the hosting
 * ObservableActivity while the view exists. The tapped note and its row position are remembered,
 * but only the position survives recreation. Text that returns before the list has reloaded
 * therefore waits in pendingText and is saved to the note at that position once onListLoaded runs.
 * Each save updates the row in the database and reloads the list.
 */
package com.sydato.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydato.android.Note;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.EditNoteActivity;
import com.sydato.android.network.AsyncListLoader;
import com.sydato.android.network.AsyncNoteLoader;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Guide;

import java.util.List;

/**
 * The guide's notes, each row a note's text. A tap opens the note in the editor; the text it hands
 * back is kept on that note.
 */
public class NotesFragment extends ModuleFragment implements AsyncListLoader.Listener<Note> {

    private static final int EDIT_NOTE_REQUEST_CODE = 50;
    private static final String STATE_EDITED_POSITION = "editedPosition";

    private ListView list;
    private List<Note> notes;
    private Note editedNote;
    /**
     * -1 means no row has been opened for editing.
     */
    private int editedPosition = -1;
    /**
     * Edited text that came back while editedNote was unknown; it is cleared once saved.
     */
    private String pendingText;

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Returning false reports a result with another request code as not handled here.
            if (requestCode != EDIT_NOTE_REQUEST_CODE) {
                return false;
            }
            // A cancelled edit changes nothing, but the result still counts as handled.
            if (resultCode == Activity.RESULT_OK) {
                String text = data.getStringExtra("note");
                // After recreation editedNote is null even though editedPosition was restored, so
                // the text waits until the list has loaded.
                if (editedNote == null) {
                    pendingText = text;
                } else {
                    saveEditedNote(text);
                }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        if (savedInstanceState != null) {
            editedPosition = savedInstanceState.getInt(STATE_EDITED_POSITION, -1);
        }
        list = (ListView) view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editedNote = notes.get(position);
                editedPosition = position;
                // The editor receives only the text. On return the note is found through
                // editedNote or, after recreation, through editedPosition.
                EditNoteActivity.start(getActivity(), editedNote.getText(), EDIT_NOTE_REQUEST_CODE);
            }
        });
        ((ObservableActivity) getActivity()).activityObservable.register(activityObserver);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_EDITED_POSITION, editedPosition);
    }

    private void saveEditedNote(String text) {
        editedNote.setText(text);
        new GuidebookDatabase(getActivity()).newAppSession().getNoteDao().update(editedNote);
        // Reloading rebuilds the adapter, so the row shows the new text.
        loadNotes();
    }

    @Override
    public void onDestroyView() {
        ((ObservableActivity) getActivity()).activityObservable.unregister(activityObserver);
        super.onDestroyView();
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);
        loadNotes();
    }

    private void loadNotes() {
        new AsyncNoteLoader(this, new GuidebookDatabase(getActivity()).newAppSession(), getGuide().getGuideId()).execute();
    }

    @Override
    public void onListLoaded(List<Note> list) {
        notes = list;
        String[] texts = new String[notes.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = notes.get(i).getText();
        }
        this.list.setAdapter(new ArrayAdapter<>(this.list.getContext(), android.R.layout.simple_list_item_1, texts));
        // The restored position is checked against the new list. An out-of-range position leaves
        // the text in pendingText, unsaved.
        if (pendingText != null && editedPosition >= 0 && editedPosition < notes.size()) {
            editedNote = notes.get(editedPosition);
            String text = pendingText;
            pendingText = null;
            saveEditedNote(text);
        }
    }
}
