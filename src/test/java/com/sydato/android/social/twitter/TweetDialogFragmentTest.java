package com.sydato.android.social.twitter;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.sydato.android.AppDriver;
import com.sydato.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TweetDialogFragmentTest {

    /**
     * The guide's Twitter module, which would open this dialog, is not in this version of the app,
     * so the dialog is opened on the guide's screen as that module would, with the guide's tag.
     */
    @Test
    public void aTweetStartsWithTheGuidesTagAndAFailedPostIsReported() {
        AppDriver.start();
        FragmentActivity guide = (FragmentActivity) AppDriver.download(101);
        TweetDialogFragment dialog = new TweetDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("hashtag", "#harbortech");
        dialog.setArguments(arguments);
        dialog.show(guide.getSupportFragmentManager(), "tweet");
        AppDriver.settle();

        EditText text = dialog.getDialog().findViewById(R.id.tweetText);
        assertEquals(" #harbortech", text.getText().toString());
        assertEquals(0, text.getSelectionStart());
        text.getText().insert(0, "Great keynote!");

        // Twitter cannot be reached from here, so the post fails and the user is told.
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> AppDriver.app().getString(R.string.UNKNOWN_ERROR).equals(ShadowToast.getTextOfLatestToast()));
    }
}
