/*
 * Hosts a single GalleryFragment and passes the launching intent's extras to it as its arguments.
 * Both start helpers store the album and guide ids, plus either a list position or a photo id; the
 * fragment checks the photo id first when choosing the opening page.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.SingleFragmentActivity;

public class GalleryActivity extends SingleFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * A null index leaves the "index" extra out, so the fragment falls back to -1.
     */
    public static void start(Integer index, long albumId, long guideId, Context context){
        Intent intent = new Intent(context, GalleryActivity.class);
        if (index != null) {
            intent.putExtra("index", index);
        }
        intent.putExtra("albumId", albumId);
        intent.putExtra("guideId", guideId);
        context.startActivity(intent);
    }

    /**
     * A photo id lets the fragment find the page by id after the photos load, instead of relying
     * on a position.
     */
    public static void start(long photoId, long albumId, long guideId, Context context) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("photoId", photoId);
        intent.putExtra("albumId", albumId);
        intent.putExtra("guideId", guideId);
        context.startActivity(intent);
    }

    @Override
    protected void setHomeAsUpIndicator() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new GalleryFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
