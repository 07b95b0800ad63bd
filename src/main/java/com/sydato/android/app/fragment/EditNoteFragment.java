/*
 * Holds a single full-screen EditText for a note. The starting text comes from loadText, which
 * subclasses override, and is kept as originalText so hasChanged can compare against it. text
 * keeps the edit while no view exists, and getText reads the live widget whenever there is one.
 * The hosting EditNoteActivity receives this fragment on attach and sets its title by whether the
 * note started empty. It later calls save or discard, which set the activity result.
 */
package com.sydato.android.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.app.activity.EditNoteActivity;

/**
 * Edits a note's text. The plain editor hands the text back to its caller ("note" extra of the
 * result); subclasses keep it elsewhere.
 */
public class EditNoteFragment extends Fragment {

    /**
     * originalText is fixed after onCreate. text is what getText returns while no view exists.
     */
    private String originalText;
    private String text;
    private EditText editText;

    /**
     * The note's text as the editor opens.
     */
    protected String loadText() {
        return getArguments().getString("note");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditNoteActivity) {
            ((EditNoteActivity) context).setFragmentVariable(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalText = loadText();
        // A null from loadText is treated as an empty note, so hasChanged never compares against
        // null.
        if (originalText == null) {
            originalText = "";
        }
        text = originalText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = getResources().getDimensionPixelSize(R.dimen.base_h_padding);
        editText = new EditText(getActivity());
        editText.setGravity(Gravity.TOP | Gravity.START);
        // Resource id 0 removes the EditText's default background.
        editText.setBackgroundResource(0);
        editText.setPadding(padding, padding, padding, padding);
        editText.setHint(R.string.NOTES);
        editText.setText(text);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return editText;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((EditNoteActivity) getActivity()).setTitle(TextUtils.isEmpty(originalText));
    }

    @Override
    public void onDestroyView() {
        // Keeping the text here lets a rebuilt view in onCreateView show the edit rather than the
        // original text.
        text = getText();
        editText = null;
        super.onDestroyView();
    }

    public boolean hasChanged() {
        // The comparison is exact, so whitespace counts: an original "a" and a typed "a " give
        // true.
        return !getText().equals(originalText);
    }

    public void save() {
        Intent data = new Intent();
        data.putExtra("note", getText());
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    public void discard() {
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    protected String getText() {
        return editText != null ? editText.getText().toString() : text;
    }
}
