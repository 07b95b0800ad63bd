/*
 * Splits a Picasso request into three steps supplied by the caller: loader starts the request for
 * a file, modifier optionally adjusts it, and into delivers it to a target of type T. build fixes
 * the file and returns an ImageSource whose set runs all three steps anew on every call. Nothing
 * loads until set is called, and each call makes a fresh request.
 */
package com.sydato.android.ui.picasso;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sydato.android.ui.view.ImageSource;

import java.io.File;

/**
 * Makes image sources that load a file with Picasso into their target when set.
 */
public class PicassoImageSourceFactory<T> {

    /** Starts the Picasso request for a file. */
    public interface Loader {
        RequestCreator load(Picasso picasso, File file);
    }

    /** Puts a request's image into the target. */
    public interface Into<T> {
        void into(RequestCreator creator, T target);
    }

    /** Changes a request before it runs, e.g. to fit the image to its view. */
    public interface Modifier {
        RequestCreator modify(RequestCreator creator);
    }

    /**
     * Default loader, which loads the file exactly as given.
     */
    public static final Loader FILE_LOADER = new Loader() {
        @Override
        public RequestCreator load(Picasso picasso, File file) {
            return picasso.load(file);
        }
    };

    private final Picasso picasso;
    private final Loader loader;
    private final Into<T> into;
    /**
     * Optional; when null, the modify step is skipped.
     */
    private final Modifier modifier;

    /** The modifier may be null. */
    public PicassoImageSourceFactory(Picasso picasso, Loader loader, Into<T> into, Modifier modifier) {
        this.picasso = picasso;
        this.loader = loader;
        this.into = into;
        this.modifier = modifier;
    }

    public ImageSource<T> build(final File file) {
        return new ImageSource<T>() {
            @Override
            public void set(T target) {
                // A new request is made on every set, so one source can fill several targets.
                RequestCreator creator = loader.load(picasso, file);
                if (modifier != null) {
                    // The returned creator replaces the old one, so a modifier may return a
                    // different request from the one it was given.
                    creator = modifier.modify(creator);
                }
                into.into(creator, target);
            }
        };
    }
}
