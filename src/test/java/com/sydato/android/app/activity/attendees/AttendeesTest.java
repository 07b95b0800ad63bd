/*
 * Drives the real app from launch through the Attendees screen of guide 101 with Robolectric,
 * checking both what the screen shows and what the server holds afterwards. Each test signs in
 * through openAttendees, acts on list rows located by their visible text, and answers confirmation
 * dialogs through answerDialog. serverGet queries the server with the app's own session token, so
 * its answers reflect the signed-in user. Calls must run in order: sign in, download, open the
 * screen, and only then look up rows, because rows exist only once the loading overlay has gone.
 */
package com.sydato.android.app.activity.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.feature.user.profile.edit_settings.EditSettingsActivity;
import com.sydato.android.persistence.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The guide's attendees and one's connections (J20), from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AttendeesTest {

    /** Signs in, downloads guide 101 and opens its Attendees from the guide menu. */
    private static Activity openAttendees(String email, String password) {
        // Starts the app fresh, so every test builds its own state from launch.
        AppDriver.start();
        AppDriver.signIn(email, password);
        Activity guide = AppDriver.download(101);
        // The menu entry is found by its label, so renaming it in the layout breaks every test
        // here.
        AppDriver.tap(AppDriver.findText(guide, "Attendees"));
        // Waits for both the list to exist and its loading overlay to be GONE; checking the list
        // alone could pass while the first server answer is still loading.
        AppDriver.idleUntil(() -> guide.findViewById(R.id.attendeesList) != null
                && guide.findViewById(R.id.loadingOverlayAttendeesView).getVisibility() == View.GONE);
        return guide;
    }

    /** Taps the view or the nearest clickable view holding it, then lets delayed work run. */
    /** The row of the list that shows this name. */
    private static View row(Activity activity, int list, String name) {
        // Climbs from the matching text view to the direct child of the RecyclerView, which is the
        // whole row. The name must sit inside a RecyclerView row, or the loop runs out of View
        // parents.
        View view = AppDriver.findText(activity.findViewById(list), name);
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String shown(Activity activity, int id) {
        // Joins every text under the view with line breaks, which is why the expected strings end
        // in a newline.
        return AppDriver.texts(activity.findViewById(id));
    }

    private static void answerDialog(int button) {
        // Takes the most recently shown dialog, so it must be called right after the tap that
        // opens it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Settles after the click so the work the answer starts has run before the next assertion.
        AppDriver.settle();
    }

    /** What the stand-in server answers the signed-in user at this path. */
    private static String serverGet(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server().url() + path).openConnection();
        // Sends the same Authorization value the app stored for the session, so the server answers
        // as the signed-in user.
        connection.setRequestProperty("Authorization", SessionState.getInstance(AppDriver.app()).getData());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void attendeesSearchProfileCheckInAndConnect() throws Exception {
        // Starts as an attendee who has not checked in and has no connections.
        Activity guide = openAttendees("jun@example.com", "jun-pass4");
        assertEquals("Check In to This Guide\n", shown(guide, R.id.checkInButton));
        String all = shown(guide, R.id.attendeesList);
        // Checks a run of consecutive rows rather than the whole text, so other attendees before
        // or after this run do not affect the assertion.
        assertTrue(all, all.contains("Mira Castell\nOrganizer, Harbor Events\nLena Okafor\nDesigner, Lumen Labs\nTomas Reyes\n"));
        assertEquals("No connections yet.\n", shown(guide, R.id.connectionsList));

        // The search action is looked up by the menu id no_action.
        MenuItem search = ((Toolbar) guide.findViewById(R.id.toolbar)).getMenu().findItem(R.id.no_action);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("len", false);
        AppDriver.settle();
        assertEquals("Lena Okafor\nDesigner, Lumen Labs\n", shown(guide, R.id.attendeesList));
        // Collapsing the search restores the full list before the row is tapped below.
        search.collapseActionView();
        AppDriver.settle();

        AppDriver.tap(AppDriver.findText(guide.findViewById(R.id.attendeesList), "Mira Castell"));
        Activity profile = AppDriver.next(guide);
        assertTrue(profile instanceof PublicProfileActivity);
        // The profile uses the opaque overlay while it first loads; its disappearance marks the
        // profile as filled in.
        AppDriver.idleUntil(() -> profile.findViewById(R.id.loadingOverlayPublicProfileViewOpaque).getVisibility() == View.GONE);
        assertEquals("Mira Castell\nOrganizer, Harbor Events\nConnect with Mira\n"
                + "Message Mira\nConnect with Mira to see their contact information.\n", AppDriver.texts(profile.findViewById(R.id.publicProfileView)));

        // Connecting asks for the check-in first, then sends the invitation.
        AppDriver.tap(profile.findViewById(R.id.connectAction));
        // The positive answer to the check-in prompt both checks the user in and lets the
        // invitation go out.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.idleUntil(() -> AppDriver.findText(profile, "Awaiting Response") != null);
        // Both server facts are checked: the attendance record now says attending, and an
        // invitation to invitee id 1 exists.
        assertTrue(serverGet("/ua/v1/attendance/101/").contains("\"attending\":true"));
        assertTrue(serverGet("/api/connection-invitations/").contains("\"invitee\":{\"id\":1"));

        // A second tap takes the invitation back.
        AppDriver.tap(profile.findViewById(R.id.connectAction));
        // The button label returning to the connect text shows the app saw the withdrawal before
        // the server is checked.
        AppDriver.idleUntil(() -> AppDriver.findText(profile, "Connect with Mira") != null);
        assertTrue(!serverGet("/api/connection-invitations/").contains("\"invitee\":{\"id\":1"));
        profile.finish();
        AppDriver.settle();
        // Closing the profile brings back the guide screen, whose check-in button now reflects the
        // check-in made while connecting.
        assertEquals("Attending\n", shown(guide, R.id.checkInButton));

        // Refreshed, the list asks the attendee to complete the profile.
        ((Toolbar) guide.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        // After the refresh, the list shows the update button that asks for a complete profile.
        AppDriver.idleUntil(() -> guide.findViewById(R.id.buttonUpdateNow) != null);
        AppDriver.tap(guide.findViewById(R.id.buttonUpdateNow));
        assertTrue(AppDriver.next(guide) instanceof EditSettingsActivity);
    }

    @Test
    public void anInvitationIsAcceptedOnce() throws Exception {
        // This account starts with a pending invitation from another attendee, shown in that
        // attendee's row.
        Activity guide = openAttendees("tomas@example.com", "river-pass2");
        View jun = row(guide, R.id.attendeesList, "Jun Park");
        AppDriver.tap(jun.findViewById(R.id.acceptAction));
        // Re-finds the row on each poll because the adapter may rebind or replace the row view
        // after the accept.
        AppDriver.idleUntil(() -> !row(guide, R.id.attendeesList, "Jun Park").findViewById(R.id.acceptAction).isShown());
        assertTrue(row(guide, R.id.attendeesList, "Jun Park").findViewById(R.id.connected).isShown());
        // An empty JSON array shows that the accepted invitation is gone from the server.
        assertEquals("[]", serverGet("/api/connection-invitations/"));
        String connections = serverGet("/api/user-connections/");
        assertTrue(connections, connections.contains("\"firstName\":\"Jun\""));

        // The new connection's profile offers no answer to the invitation any more.
        AppDriver.tap(AppDriver.findText(guide.findViewById(R.id.attendeesList), "Jun Park"));
        Activity profile = AppDriver.next(guide);
        AppDriver.idleUntil(() -> profile.findViewById(R.id.loadingOverlayPublicProfileViewOpaque).getVisibility() == View.GONE);
        assertTrue(!profile.findViewById(R.id.publicProfileInboundActionView).isShown());
        // The callout names the guide where the two users connected.
        assertEquals("You connected at Harbor Tech Summit\n", shown(profile, R.id.calloutView));
    }

    @Test
    public void aRemovedConnectionIsGoneFromBothLists() throws Exception {
        // This account starts already connected to the attendee whose profile is opened below.
        Activity guide = openAttendees("tomas@example.com", "river-pass2");
        AppDriver.tap(AppDriver.findText(guide.findViewById(R.id.connectionsList), "Lena Okafor"));
        Activity profile = AppDriver.next(guide);
        AppDriver.idleUntil(() -> profile.findViewById(R.id.loadingOverlayPublicProfileViewOpaque).getVisibility() == View.GONE);
        // Contact details appear only for a connection, together with the Remove action.
        assertEquals("lena@example.com\n+49 30 5550103\nhttps://example.com/lena\nRemove\n", shown(profile, R.id.contactInfo));

        AppDriver.tap(profile.findViewById(R.id.removeConnectionAction));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Removal uses the non-opaque overlay, unlike the first load of the profile.
        AppDriver.idleUntil(() -> profile.findViewById(R.id.loadingOverlayPublicProfileView).getVisibility() == View.GONE);
        assertEquals("[]", serverGet("/api/user-connections/"));
        profile.finish();
        ((Toolbar) guide.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        AppDriver.idleUntil(() -> guide.findViewById(R.id.loadingOverlayAttendeesView).getVisibility() == View.GONE);
        assertEquals("No connections yet.\n", shown(guide, R.id.connectionsList));
        View lena = row(guide, R.id.attendeesList, "Lena Okafor");
        // The former connection's row offers Connect again.
        assertTrue(lena.findViewById(R.id.connectAction).isShown());
    }

    /** With no one checked in, the requests Tomas received are the whole list: a search keeps them once. */
    @Test
    public void aListOfOnlyRequestsComesBackOnceFromASearch() throws Exception {
        // Each entry is an email and password pair already form-encoded; the loop checks out three
        // attendees so that no one is checked in.
        for (String login : new String[]{"mira%40example.com&password=harbor-pass1", "lena%40example.com&password=lena-pass3",
                "tomas%40example.com&password=river-pass2"}) {
            HttpURLConnection signIn = (HttpURLConnection) new URL(AppDriver.server().url() + "/ua/v1/login/").openConnection();
            signIn.setDoOutput(true);
            // The whole credentials string is URL-encoded once more as the value of the
            // credentials form field.
            signIn.getOutputStream().write(("provider=guidebook&credentials=" + java.net.URLEncoder.encode("email=" + login, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            // The session token is read from data.jwt of the login answer and used directly as the
            // Authorization header.
            String token = new org.json.JSONObject(new String(signIn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("jwt");
            // The attendance flag goes in the query string of a POST with no body.
            HttpURLConnection away = (HttpURLConnection) new URL(AppDriver.server().url() + "/ua/v1/attendance/101/?attending=false").openConnection();
            away.setRequestMethod("POST");
            away.setRequestProperty("Authorization", token);
            assertEquals(200, away.getResponseCode());
        }
        Activity guide = openAttendees("tomas@example.com", "river-pass2");
        // Only the pending request row with its Accept and Ignore buttons is shown.
        assertEquals("Jun Park\nAccept\nIgnore\n", shown(guide, R.id.attendeesList));
        MenuItem search = ((Toolbar) guide.findViewById(R.id.toolbar)).getMenu().findItem(R.id.no_action);
        search.expandActionView();
        // Expanding and collapsing the search with no query rebuilds the list; the second
        // assertion checks the request row comes back once, not twice.
        AppDriver.settle();
        search.collapseActionView();
        AppDriver.settle();
        assertEquals("Jun Park\nAccept\nIgnore\n", shown(guide, R.id.attendeesList));
    }

    @Test
    public void cancellingTheRemovalOfAConnectionKeepsItsButton() {
        // Tapping a connection's button and cancelling the removal left the row with no button.
        Activity guide = openAttendees("tomas@example.com", "river-pass2");
        // Connected is the button a connected attendee's row carries; tapping it asks whether to
        // remove the connection.
        View connected = row(guide, R.id.attendeesList, "Lena Okafor").findViewById(R.id.connected);
        assertTrue(connected.isShown());
        AppDriver.tap(connected);
        // The negative button cancels the removal.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // Looks the row up again, since the cancel may rebind the row view.
        assertTrue(row(guide, R.id.attendeesList, "Lena Okafor").findViewById(R.id.connected).isShown());
    }
}
