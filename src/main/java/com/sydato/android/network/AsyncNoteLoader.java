/*
 * Loads the notes for one guide from the DAO session in the background and returns them sorted by
 * Note's own ordering, with delivery to the listener handled by AsyncListLoader.
 */
package com.sydato.android.network;

import com.sydato.android.DaoSession;
import com.sydato.android.Note;
import com.sydato.android.NoteDao;

import java.util.Collections;
import java.util.List;

public class AsyncNoteLoader extends AsyncListLoader<Note> {
    private DaoSession daoSession;
    private int guideId;

    public AsyncNoteLoader(Listener<Note> listener, DaoSession daoSession, int guideId) {
        super(listener);
        this.daoSession = daoSession;
        this.guideId = guideId;
    }


    @Override
    protected List<Note> doInBackground(Void... params) {
        // Filters on guide id, then sorts the returned list in place; an empty result stays empty.
        List<Note> notes = daoSession.getNoteDao().queryBuilder().where(NoteDao.Properties.GuideId.eq(guideId)).list();
        Collections.sort(notes);

        return notes;
    }
}
