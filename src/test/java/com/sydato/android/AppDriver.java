/*
 * Test helpers that run the app inside Robolectric from its launcher intent and move between
 * screens through the app's own classes, against the server that server() returns. Most helpers
 * end by waiting through idleUntil, which idles the main looper and sleeps in real time so
 * background threads make progress. Started screens are taken from the activity's or the
 * application's shadow, each once, and built with Robolectric's activity controller. The view
 * helpers search depth-first, and a failed wait or a missing item ends in an AssertionError.
 */
package com.sydato.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.app.TestGuidebookApplication;
import com.sydato.android.controller.GuidebookProvider;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.GetSession;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.adapter.ScheduleCursorAdapter;
import com.sydato.android.util.GuideSet;
import com.sydato.standin.StandInServer;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Drives the app the way a user does: started from its launcher, screen to screen, through the
 * app's own code, against the stand-in server that TestGuidebookApplication started.
 */
public final class AppDriver {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static StandInServer server() {
        return TestGuidebookApplication.server();
    }

    /**
     * Runs the main looper, its clock moving with real time so that delayed work runs too, giving
     * background work time, until done holds (10 s at most).
     */
    public static void idleUntil(BooleanSupplier done) {
        // This deadline is wall-clock time, separate from the looper's own clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the posted and delayed main-thread work that falls within these 20 ms.
            // The condition is checked afterwards, so that work has had its turn.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives background threads time to run, because idling the looper
                // moves only the looper's own clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper's due tasks one at a time and fails unless it comes to rest within 1000
     * of them, as work that posts itself again at once never does.
     */
    public static void assertMainThreadRests() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // This counts tasks rather than time. A task that keeps reposting itself without delay
        // keeps the looper busy past 1000 runs and fails the check below.
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        if (!looper.isIdle()) {
            throw new AssertionError("the main thread never rests");
        }
    }

    /** Lets background work settle for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the work the screens left running has ended, so that it ends in this test's process. */
    public static void finishBackgroundWork() {
        // The wait ends only when no AsyncTask runs, none is queued and the main looper is idle,
        // because a finished task can still post its result to the main thread.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Starts the app as its launcher icon does and returns the first screen that shows. */
    public static Activity start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher activity is the first screen to run, and the screen it starts is the one
        // returned.
        Activity launcher = launch(launch);
        return next(launcher);
    }

    /** The home screen of a first start, once it has started the onboarding (left unopened). */
    public static Activity home() {
        Activity home = start();
        // Waits for the home screen to start its next screen, then takes that intent, so it stays
        // unopened and next() will not pick it up.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /** Creates and resumes the activity the intent names, as the system does. */
    public static Activity launch(Intent intent) {
        try {
            // Only the intent's component chooses the class. The intent itself is passed on, so
            // the activity sees its extras.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that was started last (by the given one or by the app), created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // The wait only peeks, so it does not consume the intent it is waiting for.
        idleUntil(() -> peekNext(from) != null);
        // Screens started through an activity are recorded on that activity's shadow, others on
        // the application's. The activity is checked first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return (T) launch(intent);
    }

    private static Intent peekNext(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null ? intent : shadowOf(app()).peekNextStartedActivity();
    }

    /** Follows an app link (gb://...) as a tap on it does, and returns the screen it opens. */
    public static Activity open(String link) {
        // UriLauncher gets the application as its context, which is why started() reads the screen
        // it starts from the application's shadow.
        UriLauncher.launch(link, app());
        return launch(started());
    }

    /** The screen the app started last, or null. */
    public static Intent started() {
        // Each call removes the intent it returns, so repeated calls walk through the recorded
        // intents until they give null.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Forgets the screens the app has started so far. */
    public static void drain() {
        // The loop body is empty because started() does the removing.
        while (started() != null) {
        }
    }

    /** Signs in through the app's own sign-in request, as the sign-in screen does. */
    public static void signIn(String email, String password) {
        boolean[] done = {false};
        new GetSession(new GuidebookCredentials(email, password), new GuidebookProvider(), new GetSession.Listener() {
            @Override public void onFinished() { done[0] = true; }
            @Override public void onError(ErrorResponse error) { throw new AssertionError("sign-in refused: " + error); }
            @Override public void onNeedCreateUser(CreateUserData createUserData) { throw new AssertionError("no such user"); }
        }, app()).execute(ApiUtil.newApi(app()));
        idleUntil(() -> done[0]);
    }

    /**
     * Fills in the login page a login view shows (its fields: name, value, ...), as a person does
     * there, and returns the address the page's answer redirects to (Robolectric draws no web pages).
     */
    public static String signInOnPage(WebView view, String... fields) {
        return submitLoginPage(shadowOf(view).getLastLoadedUrl(), fields);
    }

    /** Sends the form of the login page at this address, its hidden fields as given; returns the redirect. */
    public static String submitLoginPage(String url, String... fields) {
        // Redirects are not followed, so the 302 that the form post answers with can be checked
        // and its Location returned.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response page = client.newCall(new Request.Builder().url(url).build()).execute()) {
            FormBody.Builder form = new FormBody.Builder();
            // fields alternate name and value. An odd count makes fields[i + 1] throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < fields.length; i += 2) {
                form.add(fields[i], fields[i + 1]);
            }
            // Hidden inputs are found only in exactly this attribute order and quoting, and each
            // one is added after the given fields.
            Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page.body().string());
            while (hidden.find()) {
                form.add(hidden.group(1), hidden.group(2));
            }
            try (Response answer = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
                if (answer.code() != 302) {
                    throw new AssertionError("the login page answered " + answer.code());
                }
                return answer.header("Location");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean signedIn() {
        return SessionState.getInstance(app()).isUserLoggedIn();
    }

    /** Downloads a guide as a user does from its page, and returns the guide's screen once it opens. */
    public static Activity download(int guideId) {
        Activity details = open("gb://guide/" + guideId);
        View button = details.findViewById(R.id.downloadButton);
        // The button may appear or become enabled only after the details load, so the tap waits
        // for both.
        idleUntil(() -> button.isShown() && button.isEnabled());
        button.performClick();
        // The download counts as done once GuideSet lists the guide. The guide's screen is
        // whatever screen the details screen starts next.
        idleUntil(() -> GuideSet.get().getDownloadedWithId(guideId) != null);
        return next(details);
    }

    /** Taps the clickable view that holds this one, and lets the screen settle. */
    public static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Moves the looper clock 300 ms first, so click work posted with a delay runs before
        // settle lets background work catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    /** Taps the view under root that shows this text, and lets the screen settle. */
    public static void tap(View root, String text) {
        tap(findText(root, text));
    }

    /** Taps the row of a list or grid that holds this view. */
    public static void tapRow(View view) {
        // Climbs until the parent is an AdapterView, so view ends as the row itself, which
        // getPositionForView expects.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** The roots of the windows shown, the last shown last. */
    public static List<View> rootViews() {
        // Reads the window manager's private list of root views, where popups and dialogs appear
        // in the order they were added.
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    /** Picks an item of the popup list shown last. */
    public static void choose(String item) {
        List<View> roots = rootViews();
        // The last root is taken to be the popup, and its first ListView holds the choices.
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals, so the adapter must hold the strings themselves.
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /** Taps the day in a schedule's week strip, daysFromToday from today in the guide's time zone. */
    public static void showDay(Activity schedule, int daysFromToday) {
        // Takes today in this zone and adds the offset. For example, an offset of 1 on the 31st
        // looks for the text "1" of the next month.
        LocalDate day = LocalDate.now(DateTimeZone.forID("Europe/Berlin")).plusDays(daysFromToday);
        View number = findText(schedule.findViewById(R.id.weekContainerView), String.valueOf(day.getDayOfMonth()));
        ((View) number.getParent().getParent()).performClick();
        settle();
    }

    /** The titles of the sessions in the days a schedule holds now. */
    public static List<String> scheduleTitles(Activity schedule) {
        List<String> titles = new ArrayList<>();
        // Only the pages the pager holds as children right now are read, so days it has not
        // created yet are left out.
        ViewGroup pager = schedule.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            StickyListHeadersListView list = pager.getChildAt(i).findViewById(R.id.list);
            ScheduleCursorAdapter adapter = list == null ? null : (ScheduleCursorAdapter) list.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
                titles.add(adapter.getItem(p).eventTitleString);
            }
        }
        return titles;
    }

    /** The row of the session in the days a schedule holds, scrolled into view. */
    public static View scheduleRow(Activity schedule, String title) {
        ViewGroup pager = schedule.findViewById(R.id.view_pager);
        // Waits up to 10 s for the title to load into one of the held days before searching.
        idleUntil(() -> scheduleTitles(schedule).contains(title));
        for (int i = 0; i < pager.getChildCount(); i++) {
            StickyListHeadersListView list = pager.getChildAt(i).findViewById(R.id.list);
            ScheduleCursorAdapter adapter = list == null ? null : (ScheduleCursorAdapter) list.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
                if (title.equals(adapter.getItem(p).eventTitleString)) {
                    // The row is scrolled into view first, since findText can reach only rows that
                    // exist as views.
                    list.setSelection(p);
                    settle();
                    View view = findText(list, title);
                    while (view.getId() != R.id.schedule_item_row) {
                        view = (View) view.getParent();
                    }
                    return view;
                }
            }
        }
        throw new AssertionError(title);
    }

    /** The first view under root of this type, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is pre-order: the root is checked first, then each child subtree in turn, so
        // the first match in that order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root showing exactly this text, or null. */
    public static View findText(View root, String text) {
        // contentEquals compares the text exactly, with no trimming or case folding, whatever
        // CharSequence type the view holds.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Every text shown under root, one a line, for messages and the start command. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        // Only shown views with non-empty text contribute. Hidden subtrees are still walked but
        // add nothing.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
