/*
 * Shows a dialog where the user writes a tweet, prefilled from the fragment arguments, and posts
 * it with the Post button. On Post the text is wrapped in a PostTweet. It runs at once when
 * TwitterClient reports a signed-in session, or is otherwise handed to a TwitterSignIn dialog. The
 * fragment retains its instance, and onDestroyView clears the dismiss message so the retained
 * dialog survives view recreation.
 */
package com.sydato.android.social.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.controller.TwitterClient;

import twitter4j.TwitterException;

public class TweetDialogFragment extends DialogFragment {

    private AppCompatEditText mTweetText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the fragment across configuration changes; this pairs with clearing the dismiss
        // message in onDestroyView.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.GuidebookTheme_Dialog);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogContent = inflater.inflate(R.layout.dialogfragment_twitter, null);
        builder.setView(dialogContent)
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {dialog.dismiss();}
                })
                .setPositiveButton(R.string.TWITTER_POST, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                       // Reads the text field at click time, so edits made after the dialog opened
                       // are the ones posted.
                       PostTweet post = new PostTweet(mTweetText.getText().toString(), getContext());
                       // Without a Twitter session the user signs in first, then it is posted.
                       if (TwitterClient.isSignedIn(getContext())) {
                           post.execute();
                       } else {
                           new TwitterSignIn(getContext(), post).show();
                       }
                       dialog.dismiss();
                    }
                });
        // Must be looked up before fillInExtrasContent, which writes into this field.
        mTweetText = (AppCompatEditText) dialogContent.findViewById(R.id.tweetText);
        fillInExtrasContent();

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Without this, the retained dialog would be dismissed when the fragment's view is torn
        // down, for example on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Applies the hashtag, reply and message arguments in that order. Each setText replaces the
     * whole text, so a later key overwrites an earlier one. With no arguments the field stays as
     * inflated.
     */
    private void fillInExtrasContent() {
        Bundle args = getArguments();
        if( args != null ) {
            if( args.containsKey("hashtag")) {
                String hashtag = args.getString("hashtag");
                // A tag holding @ goes first with the cursor after it: "@venue" becomes "@venue "
                // with the cursor at 7. Any other tag is put after a leading space with the cursor
                // at 0, so " #conf" lets the user type before the tag.
                if (hashtag.contains("@")) {
                    mTweetText.setText(hashtag + " "); // clear out contents and insert hashtag
                    mTweetText.requestFocus();
                    mTweetText.setSelection(hashtag.length()+1); // put cursor at end of text
                }
                else {
                    mTweetText.setText(" " + hashtag); // clear out contents and insert hashtag
                    mTweetText.requestFocus();
                    mTweetText.setSelection(0); // put cursor at start of text
                }
            }
            if( args.containsKey("reply")) {
                String user = args.getString("reply");
                mTweetText.setText("@" + user + " "); // clear out contents and insert mention
                mTweetText.requestFocus();
                // The cursor goes past the name, the @ and the trailing space: user "bob" gives
                // "@bob " and a cursor at 5.
                mTweetText.setSelection(user.length()+2); // put cursor at end of text
            }
            if ( args.containsKey( "message" )){
                String message  = args.getString( "message" );
                mTweetText.setText( message );
                mTweetText.requestFocus();
                mTweetText.setSelection( message.length() ); // put cursor at end of text
            }
        }
    }

    /**
     * Supplies the status text and a context to TweetStatus; the context is captured when Post is
     * clicked.
     */
    private class PostTweet extends TweetStatus {

        private final String mStatus;
        private Context mContext;
        private PostTweet(String status, Context context){
            mStatus = status;
            mContext = context;
        }

        @Override
        protected void post() throws TwitterException {
            TwitterClient.getTwitter().updateStatus(mStatus);
        }

        @Override
        protected Context getContext() {
            return mContext;
        }
    };

}
