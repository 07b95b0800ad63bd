/*
 * Both entry points parse the link with GuideUriParser, treat a parse failure as no match, and
 * look up the last module's name in a static provider table. canResolve only checks that lookup;
 * resolve also builds the argument bundle and asks the provider for a fresh fragment on each call.
 * The table is filled once in the static initializer and never changed afterwards.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.admin.ui.AdminFragment;
import com.sydato.android.app.activity.attendees.AttendeesFragment;
import com.sydato.android.app.fragment.GoogleMapsFragment;
import com.sydato.android.app.fragment.NotesFragment;
import com.sydato.android.app.fragment.RssFragment;
import com.sydato.android.app.fragment.ScheduleContainerFragment;
import com.sydato.android.app.fragment.TodoFragment;
import com.sydato.android.controller.AlbumProvider;
import com.sydato.android.feed.ui.FullFeedFragment;
import com.sydato.android.model.GuideParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the last module of a guide link to the fragment that shows it inside the guide. The
 * fragment's arguments are the guide id, the title, the link's parameters and the module's id
 * (a string under the module's name).
 */
public class FragmentResolver {

    /**
     * A provider makes a new fragment per call, so one provider serves every link to its module.
     */
    public abstract static class BaseProvider {
        protected abstract Fragment makeFragment();
    }

    /**
     * Lookup is exact and case-sensitive, so a module written Schedule would not match schedule;
     * names missing here, such as photo, resolve to no fragment.
     */
    private static final Map<String, BaseProvider> PROVIDERS = new HashMap<>();

    static {
        PROVIDERS.put("schedule", new BaseProvider() {
            @Override
            protected Fragment makeFragment() {
                return new ScheduleContainerFragment();
            }
        });
        PROVIDERS.put("feed", new BaseProvider() {
            @Override
            protected Fragment makeFragment() {
                return new FullFeedFragment();
            }
        });
        PROVIDERS.put("attendees", new BaseProvider() {
            @Override
            protected Fragment makeFragment() {
                return new AttendeesFragment();
            }
        });
        PROVIDERS.put("rss", new BaseProvider() {
            @Override
            protected Fragment makeFragment() {
                return new RssFragment();
            }
        });
        PROVIDERS.put("todo", new BaseProvider() {
            @Override
            protected Fragment makeFragment() {
                return new TodoFragment();
            }
        });
        PROVIDERS.put("notes", new BaseProvider() {
            @Override
            protected Fragment makeFragment() {
                return new NotesFragment();
            }
        });
        PROVIDERS.put("googlemaps", new BaseProvider() {
            @Override
            protected Fragment makeFragment() {
                return new GoogleMapsFragment();
            }
        });
        PROVIDERS.put("album", new AlbumProvider());
        PROVIDERS.put("admin", new BaseProvider() {
            @Override
            protected Fragment makeFragment() {
                return new AdminFragment();
            }
        });
    }

    /**
     * Parses the link on every call, so a caller that follows with resolve parses it twice.
     */
    public static boolean canResolve(String uri, Context context) {
        return getProvider(parse(uri, context)) != null;
    }

    /**
     * Returns null when the link names no module shown in a fragment.
     */
    public static Fragment resolve(String uri, Context context, int guideId, String title) {
        GuideUri guideUri = parse(uri, context);
        BaseProvider provider = getProvider(guideUri);
        if (provider == null) {
            return null;
        }

        // Order matters: link parameters are put after the guide arguments and overwrite any key
        // GuideParams wrote, title then overwrites a parameter named title, and the module id is
        // written last.
        Bundle arguments = new GuideParams(guideId).toBundle();
        guideUri.parameters.putInto(arguments);
        arguments.putString("title", title);
        GuideUri.Segment last = guideUri.modules[guideUri.modules.length - 1];
        if (last.hasId()) {
            arguments.putString(last.getName(), String.valueOf(last.getId()));
        }

        Fragment fragment = provider.makeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private static GuideUri parse(String uri, Context context) {
        try {
            return new GuideUriParser(uri, context).parse();
        } catch (GuideUriParser.ParseException e) {
            return null;
        }
    }

    private static BaseProvider getProvider(GuideUri guideUri) {
        if (guideUri == null || guideUri.modules.length == 0) {
            return null;
        }
        return PROVIDERS.get(guideUri.modules[guideUri.modules.length - 1].getName());
    }
}
