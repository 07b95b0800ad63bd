/*
 * launch() is the entry point: it shows the tweet dialog itself, otherwise builds an intent with
 * getIntent and starts it. getIntent dispatches on scheme, getAppIntent on host, and
 * getGuideIntent parses the guide link and picks a factory from the static table by the last
 * module's name. Unlike FragmentResolver, which returns null for unknown links, an app link
 * nothing handles throws LauncherNotFoundException, unchecked, and launch passes it on to its
 * caller.
 */
package com.sydato.android.controller.urilauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.sydato.android.app.activity.ExternalAppActivity;
import com.sydato.android.app.activity.GoogleMapsActivity;
import com.sydato.android.app.activity.LauncherActivity;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.TodoActivity;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsActivity;
import com.sydato.android.app.activity.photos.PhotoIntentFactory;
import com.sydato.android.controller.AlbumIntentFactory;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.feature.user.profile.UserProfileActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.social.twitter.TweetDialogFragment;
import com.sydato.android.util.GuideSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens links inside the app:
 * gb:// alone opens the app's first screen, gb://guide/{id} the guide, gb://guide/{id}/{module}...
 * the module's screen (a guide not yet downloaded opens its download page, and the link once it is
 * downloaded), gb://guide/{id}/twitter?hashtag= the tweet dialog over the screen, gb://profile/...
 * the user's profile, guidebook://redeem/?code= the guide a redeem code gives. Web links open in
 * the app's browser, other links in the app that handles them.
 */
public class UriLauncher {

    /**
     * Unchecked, so callers are not forced to catch it, yet it reaches them for a gb link with an
     * unknown host, an unparsable guide path or an unknown module of a downloaded guide.
     */
    public static class LauncherNotFoundException extends RuntimeException {
        public LauncherNotFoundException(String uri) {
            super("No screen for " + uri);
        }
    }

    /**
     * Filled once by the static block and keyed by the exact module name; a module missing here,
     * such as feed, makes a downloaded guide's link throw.
     */
    private static final Map<String, NewIntentFactory> FACTORIES = new HashMap<>();

    static {
        FACTORIES.put("event", new NewIntentFactory(EventDetailsActivity.class) {
            @Override
            protected boolean castIdToString() {
                return true;
            }
        });
        FACTORIES.put("poi", new NewIntentFactory(PoiDetailsActivity.class) {
            @Override
            protected boolean castIdToString() {
                return true;
            }
        });
        // the guide's own details: a details page without a POI shows the guide
        FACTORIES.put("guideinfo", new NewIntentFactory(PoiDetailsActivity.class));
        FACTORIES.put("album", new AlbumIntentFactory());
        FACTORIES.put("photo", new PhotoIntentFactory());
        FACTORIES.put("web", new NewIntentFactory(WebActivity.class));
        FACTORIES.put("externalapp", new NewIntentFactory(ExternalAppActivity.class));
        FACTORIES.put("googlemaps", new NewIntentFactory(GoogleMapsActivity.class));
        FACTORIES.put("todo", new NewIntentFactory(TodoActivity.class));
        FACTORIES.put("schedule", new NewIntentFactory(ScheduleActivity.class));
    }

    /**
     * Returns false for an empty link; throws LauncherNotFoundException for an app link no screen
     * handles.
     */
    public static boolean launch(String uri, Context context) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri parsed = Uri.parse(uri);
        if (context instanceof FragmentActivity && "guide".equals(parsed.getHost()) && "twitter".equals(parsed.getLastPathSegment())) {
            showTweetDialog(parsed.getQueryParameter("hashtag"), (FragmentActivity) context);
            return true;
        }
        Intent intent = getIntent(uri, context);
        // Starting an activity from a non-activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * The Twitter module is the tweet dialog over the screen, with the link's hashtag.
     */
    private static void showTweetDialog(String hashtag, FragmentActivity activity) {
        Bundle arguments = new Bundle();
        if (hashtag != null) {
            // The hash is added here to the bare tag from the link; without a hashtag parameter
            // the dialog gets empty arguments.
            arguments.putString("hashtag", "#" + hashtag);
        }
        TweetDialogFragment dialog = new TweetDialogFragment();
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "tweet");
    }

    public static Intent getIntent(String uri, Context context) {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();

        // Scheme matching is exact, so only these four lowercase names are recognized; anything
        // else, such as mailto or tel, becomes an ACTION_VIEW intent, and startActivity throws
        // ActivityNotFoundException if no app handles it.
        if ("gb".equals(scheme) || "guidebook".equals(scheme)) {
            return getAppIntent(uri, parsed, context);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            Intent intent = new Intent(context, WebActivity.class);
            // The address travels as the dataSource extra, not as the intent's data.
            intent.putExtra("dataSource", uri);
            return intent;
        }
        return new Intent(Intent.ACTION_VIEW, parsed);
    }

    private static Intent getAppIntent(String uri, Uri parsed, Context context) {
        String host = parsed.getHost();

        if (TextUtils.isEmpty(host)) {
            return new Intent(context, LauncherActivity.class);
        } else if ("guide".equals(host)) {
            return getGuideIntent(uri, context);
        } else if ("redeem".equals(host)) {
            // The code is null when the link has no code parameter and is passed on as is.
            return DownloadDetailsActivity.makeIntent(parsed.getQueryParameter("code"), context, "link");
        } else if ("profile".equals(host)) {
            return new Intent(context, UserProfileActivity.class).setData(parsed);
        }
        throw new LauncherNotFoundException(uri);
    }

    private static Intent getGuideIntent(String uri, Context context) {
        GuideUri guideUri;
        try {
            guideUri = new GuideUriParser(uri, context).parse();
        } catch (GuideUriParser.ParseException e) {
            throw new LauncherNotFoundException(uri);
        }

        // A guide that is not downloaded goes to its download page with the whole link before
        // modules are looked at, so even a link to an unknown module does not throw in that case.
        if (GuideSet.get().getDownloadedWithId(guideUri.guideId) == null) {
            return DownloadDetailsActivity.makeIntent(guideUri.guideId, uri, context, "link");
        }

        // CLEAR_TOP with SINGLE_TOP reuses a ContainerActivity already in the task, removing
        // screens above it, instead of stacking another.
        if (guideUri.modules.length == 0) {
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            new GuideParams(guideUri.guideId).setAsExtras(intent);
            return intent;
        }

        NewIntentFactory factory = FACTORIES.get(guideUri.modules[guideUri.modules.length - 1].getName());
        if (factory == null) {
            throw new LauncherNotFoundException(uri);
        }
        return factory.createBaseIntent(guideUri, context);
    }
}
