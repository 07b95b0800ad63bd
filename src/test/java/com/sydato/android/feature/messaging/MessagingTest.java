/*
 * Runs chat between attendees from the app's start. openProfile signs in, downloads guide 101 and
 * opens Attendees; it waits for the loading overlay to go, taps the named attendee, and waits for
 * the profile to load. chatOpenedFrom then waits for the profile to start ChatActivity and returns
 * that activity. One test sends a message, finds it again under the profile's messages, and
 * reopens the conversation from there. The other test covers a user who has not checked in, who is
 * first shown a dialog.
 */
package com.sydato.android.feature.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.feature.messaging.activity.ChatActivity;
import com.sydato.android.feature.user.profile.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Messaging a connection (J21), from the program's start, through the Layer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MessagingTest {

    /** Signs in, downloads guide 101, opens its Attendees and there the profile of the named user. */
    private static Activity openProfile(String email, String password, String name) {
        AppDriver.start();
        AppDriver.signIn(email, password);
        Activity guide = AppDriver.download(101);
        AppDriver.tap(AppDriver.findText(guide, "Attendees"));
        // The overlay view may not exist yet when the tab opens, so the lambda checks for null
        // before reading its visibility.
        AppDriver.idleUntil(() -> guide.findViewById(R.id.loadingOverlayAttendeesView) != null
                && guide.findViewById(R.id.loadingOverlayAttendeesView).getVisibility() == View.GONE);
        // Searches only within the attendees list, so the name is not matched elsewhere on the
        // screen.
        AppDriver.tap(AppDriver.findText(guide.findViewById(R.id.attendeesList), name));
        Activity profile = AppDriver.next(guide);
        AppDriver.idleUntil(() -> profile.findViewById(R.id.loadingOverlayPublicProfileViewOpaque).getVisibility() == View.GONE);
        return profile;
    }

    /** The chat screen, once the request (which may first authenticate messaging) opens it. */
    private static Activity chatOpenedFrom(Activity profile) {
        // The request may first authenticate messaging, so ChatActivity can start some main-thread
        // rounds after the tap; peek leaves the intent in place for AppDriver.next.
        AppDriver.idleUntil(() -> ChatActivity.class.getName().equals(
                shadowOf(profile).peekNextStartedActivity().getComponent().getClassName()));
        return AppDriver.next(profile);
    }

    @Test
    public void messageAConnectionAndFindTheConversation() {
        Activity profile = openProfile("tomas@example.com", "river-pass2", "Lena Okafor");
        AppDriver.tap(profile.findViewById(R.id.sendMessageButtonView));
        Activity chat = chatOpenedFrom(profile);

        ((EditText) chat.findViewById(R.id.chatMessageInput)).setText("See you at the keynote?");
        AppDriver.tap(chat.findViewById(R.id.chatSendButton));
        // The message counts as sent once it shows in the chat's list.
        AppDriver.idleUntil(() -> AppDriver.findText(chat.findViewById(R.id.chatMessageList), "See you at the keynote?") != null);

        // Opens the messages tab through the app's own URI, which lands in UserProfileActivity.
        Activity messages = AppDriver.open("gb://profile/messages/");
        assertTrue(messages instanceof UserProfileActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(messages, "See you at the keynote?") != null);
        View conversation = AppDriver.findText(messages, "Lena Okafor");
        AppDriver.tap(conversation);
        // Tapping the conversation opens the chat again, and the earlier message must load into
        // it.
        Activity again = AppDriver.next(messages);
        AppDriver.idleUntil(() -> AppDriver.findText(again.findViewById(R.id.chatMessageList), "See you at the keynote?") != null);
    }

    @Test
    public void aMessageWaitsForTheCheckIn() {
        Activity profile = openProfile("jun@example.com", "jun-pass4", "Mira Castell");
        AppDriver.tap(profile.findViewById(R.id.sendMessageButtonView));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without a check-in, the tap shows this dialog instead of opening the chat.
        assertEquals("Check in to this guide to send messages to other attendees.", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        // Declining starts nothing that is a ChatActivity.
        assertTrue(!ChatActivity.class.getName().equals(shadowOf(profile).peekNextStartedActivity().getComponent().getClassName()));

        AppDriver.tap(profile.findViewById(R.id.sendMessageButtonView));
        // Accepting lets the request go on, and the chat opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chatOpenedFrom(profile);
    }
}
