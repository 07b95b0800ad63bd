/*
 * Supplies fragments for the album screen to the fragment resolver, creating a new AlbumFragment
 * on every makeFragment call.
 */
package com.sydato.android.controller;

import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.photos.AlbumFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;

public class AlbumProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new AlbumFragment();
    }
}
