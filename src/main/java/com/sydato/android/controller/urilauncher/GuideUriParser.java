/*
 * parse() checks, in order, that the text is non-empty, that scheme and host name a guide link and
 * that the first path segment is all digits; any failure throws ParseException, which callers turn
 * into no match or LauncherNotFoundException. The context argument is accepted but not stored.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a gb:// (or guidebook://) guide link into a GuideUri. A number after a module name is
 * that module's id.
 */
public class GuideUriParser {

    public static class ParseException extends Exception {
        public ParseException(String uri) {
            super("Not a guide link: " + uri);
        }
    }

    private final String uri;

    public GuideUriParser(String uri, Context context) {
        this.uri = uri;
    }

    public GuideUri parse() throws ParseException {
        if (TextUtils.isEmpty(uri)) {
            throw new ParseException(uri);
        }
        Uri parsed = Uri.parse(uri);
        if (!("gb".equals(parsed.getScheme()) || "guidebook".equals(parsed.getScheme()))
                || !"guide".equals(parsed.getHost())) {
            throw new ParseException(uri);
        }

        List<String> path = parsed.getPathSegments();
        // An all-digit guide id beyond int range, e.g. 99999999999, passes this check but makes
        // parseInt throw NumberFormatException, which is not a ParseException.
        if (path.isEmpty() || !TextUtils.isDigitsOnly(path.get(0))) {
            throw new ParseException(uri);
        }
        int guideId = Integer.parseInt(path.get(0));

        List<GuideUri.Segment> modules = new ArrayList<>();
        for (String part : path.subList(1, path.size())) {
            GuideUri.Segment last = modules.isEmpty() ? null : modules.get(modules.size() - 1);
            // A number attaches to the previous module only if that module has no id yet;
            // otherwise it becomes its own segment, e.g. 12/album/3/4 gives album(3) and a module
            // named 4, and 12/5/photo gives modules 5 and photo.
            if (TextUtils.isDigitsOnly(part) && last != null && !last.hasId()) {
                last.setId(Integer.parseInt(part));
            } else {
                modules.add(new GuideUri.Segment(part));
            }
        }

        GuideUri.Parameters parameters = new GuideUri.Parameters();
        // For a key repeated in the query, getQueryParameter returns the first value, so later
        // ones are dropped.
        for (String key : parsed.getQueryParameterNames()) {
            parameters.put(key, parsed.getQueryParameter(key));
        }

        return new GuideUri(guideId, modules.toArray(new GuideUri.Segment[modules.size()]), parameters);
    }
}
