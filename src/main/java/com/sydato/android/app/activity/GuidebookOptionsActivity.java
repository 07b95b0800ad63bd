/*
 * Offers the app's languages as a single-choice list built in code, with no layout file. The
 * languages are the keys of Settings.bcp47Map, sorted alphabetically so their order is stable.
 * Tapping one stores it under "locale", applies it through LocaleUtil and recreates the screen so
 * its own texts switch at once.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's options: the language it shows. The choice is kept in the "locale" preferences, which
 * LocaleUtil applies when the app starts.
 */
public class GuidebookOptionsActivity extends ObservableActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GuidebookOptionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SETTINGS);

        // Copied into a list so it can be sorted and indexed by position.
        final List<String> languages = new ArrayList<>(Settings.bcp47Map.keySet());
        Collections.sort(languages);

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, languages));
        String current = getSharedPreferences("locale", MODE_PRIVATE).getString("locale", null);
        // A saved value that is missing, or no longer among the keys, leaves nothing checked;
        // contains also covers the null default.
        if (languages.contains(current)) {
            list.setItemChecked(languages.indexOf(current), true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list and the adapter share one order, so position maps straight to a
                // language.
                String language = languages.get(position);
                getSharedPreferences("locale", MODE_PRIVATE).edit().putString("locale", language).apply();
                LocaleUtil.setLocale(getApplicationContext(), language);
                recreate();
            }
        });
        setContentView(list);
    }
}
