/*
 * Stores a note in the app database instead of handing it back, keyed by the guide id, object type
 * and object id taken from the arguments. loadText gives the editor its starting text from that
 * row. save writes the edited text with the item's current name as the title, or deletes the row
 * when the text is blank. shareNote sends the name and text through the system share chooser. The
 * item name is read from the guide's own database, as a POI for TYPE_POI and as an event for any
 * other type.
 */
package com.sydato.android.app.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.Note;
import com.sydato.android.NoteDao;
import com.sydato.android.R;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Constants;

/**
 * The note on a session or a place of a guide ("type", "id" and "guideId" arguments), kept in the
 * notes table under the item's name. Saving an empty note removes it.
 */
public class EditDetailsNoteFragment extends EditNoteFragment {

    @Override
    protected String loadText() {
        Note note = loadNote();
        return note != null ? note.getText() : null;
    }

    @Override
    public void save() {
        String text = getText();
        Note note = loadNote();
        // Whitespace-only text counts as empty: for example "  \n" deletes the stored note rather
        // than saving it.
        if (TextUtils.isEmpty(text.trim())) {
            deleteNote();
            return;
        }
        // A new note gets its key fields set once. An existing note keeps its key fields, and only
        // its title and text change.
        if (note == null) {
            note = new Note();
            note.setGuideId(getGuideId());
            note.setObjectType(getType());
            note.setObjectId(getObjectId());
        }
        // The title is refreshed on every save, so it takes the item's current name. It is null
        // when the item no longer loads.
        note.setTitle(getItemName());
        note.setText(text);
        getNoteDao().insertOrReplace(note);
    }

    public void deleteNote() {
        Note note = loadNote();
        if (note != null) {
            getNoteDao().delete(note);
        }
    }

    public void shareNote() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getItemName());
        intent.putExtra(Intent.EXTRA_TEXT, getText());
        startActivity(Intent.createChooser(intent, getString(R.string.SHARE)));
    }

    /**
     * unique() gives null when no note exists yet for this key, and both callers treat that as
     * nothing stored.
     */
    private Note loadNote() {
        return getNoteDao().queryBuilder()
                .where(NoteDao.Properties.GuideId.eq(getGuideId()), NoteDao.Properties.ObjectType.eq(getType()),
                        NoteDao.Properties.ObjectId.eq(getObjectId()))
                .unique();
    }

    /**
     * The name of the session or place the note is on.
     */
    private String getItemName() {
        DaoSession session = Persistence.GUIDE_SESSION.get(getGuideId());
        // The id argument is a string, so a non-numeric id makes parseLong throw.
        long id = Long.parseLong(getObjectId());
        if (getType() == Constants.TYPE_POI) {
            GuidePoi poi = session.getGuidePoiDao().load(id);
            return poi != null ? poi.getName() : null;
        }
        GuideEvent event = session.getGuideEventDao().load(id);
        return event != null ? event.getName() : null;
    }

    private NoteDao getNoteDao() {
        // A new database helper and session are created on every call.
        return new GuidebookDatabase(getActivity()).newAppSession().getNoteDao();
    }

    private int getGuideId() {
        return getArguments().getInt("guideId");
    }

    private int getType() {
        return getArguments().getInt("type");
    }

    private String getObjectId() {
        return getArguments().getString("id");
    }
}
