/*
 * A spinner built in code whose click opens an AlertDialog listing the adapter's strings in place
 * of the platform popup. A pick sets the selection and then calls the listener under the rule
 * chosen at registration. The shown dialog is remembered so that dismiss can close it from
 * outside.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Spinner made in code that is never shown itself: performClick opens its list, and the listener is
 * told which entry was picked.
 */
public class ComponentSpinner extends Spinner {

    public enum SpinnerMode {
        DIALOG
    }

    /**
     * Kept so that the pick dialog lists the same entries and ids as the spinner.
     */
    private final ArrayAdapter<String> adapter;
    private AdapterView.OnItemSelectedListener listener;
    private boolean notifyOnSameSelection;
    private AlertDialog dialog;

    public ComponentSpinner(Context context, SpinnerMode mode, List<String> items) {
        super(context, Spinner.MODE_DIALOG);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        setAdapter(adapter);
    }

    /**
     * With notifyOnSameSelection the listener is told of every pick, also of the entry already
     * selected (a spinner otherwise tells only of changes).
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener, boolean notifyOnSameSelection) {
        this.listener = listener;
        this.notifyOnSameSelection = notifyOnSameSelection;
    }

    @Override
    public boolean performClick() {
        // Always returns true and never calls super, so the platform spinner dialog is not opened.
        dialog = new AlertDialog.Builder(getContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        select(which);
                    }
                })
                .show();
        return true;
    }

    public void dismiss() {
        // Clearing the field makes a second call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void select(int position) {
        // This comparison must come before setSelection, which would otherwise make every pick
        // look unchanged. With entry 2 selected, picking 2 calls the listener only when
        // notifyOnSameSelection is set, while picking 3 always calls it.
        boolean changed = position != getSelectedItemPosition();
        setSelection(position);
        if (listener != null && (changed || notifyOnSameSelection)) {
            // The adapter's item id for the picked position is passed as the id argument.
            listener.onItemSelected(this, getSelectedView(), position, adapter.getItemId(position));
        }
    }
}
