/*
 * Shows an album photo's comment count with an icon and opens the post detail when either is
 * clicked. onFinishInflate looks up both children and registers this view as their click listener
 * and as the icon's touch listener. bind stores the photo, shows a placeholder label and sends an
 * asynchronous getComments request through a new RestClient. The shared callback then updates
 * label and icon through updateComments, or resets them and reports the error on failure.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import java.util.List;

import retrofit2.Response;

public class PhotoCommentView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public TextView photoCommentCount;
    public ImageView commentImage;

    /**
     * Null before bind runs or after bind(null); onClick then does nothing.
     */
    protected AlbumPhoto albumPhoto;

    /**
     * A success whose body is not a GetCommentsResponse shows an error toast and leaves the
     * placeholder label set in bind.
     */
    protected RestClient.RestCallback mGetCommentsCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {

            if (response.body() != null && response.body() instanceof GetCommentsResponse) {
                List<Comment> comments = ((GetCommentsResponse) response.body()).getComments();
                updateComments(comments.size());

            } else {
                ToastUtil.showToastBottom(getContext(), R.string.ERROR);
            }

        }

        @Override
        public void onFailure(Response<Object> response) {
            photoCommentCount.setText(getContext().getString(R.string.COMMENT));
            commentImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_empty_light));
            // `mClient` is assigned in bind before the request starts, so it is set whenever a
            // callback runs.
            mClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            photoCommentCount.setText(getContext().getString(R.string.COMMENT));
            commentImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_empty_light));
            mClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

    private RestClient mClient;

    public PhotoCommentView(Context context) {
        super(context);
    }

    public PhotoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(AlbumPhoto photo) {

        albumPhoto = photo;

        // Set comments
        if (photo != null) {
            // Only the label is reset here; the icon keeps its earlier state until the response
            // arrives.
            photoCommentCount.setText(getContext().getString(R.string.COMMENT));
            mClient = new RestClient(FeedCard.class);
            // Passes the guide's product identifier, the content-type code for ALBUM_PHOTO and the
            // photo id; `GlobalsUtil.GUIDE` must be non-null here.
            mClient.requestAsync(FeedApi.class, "getComments", mGetCommentsCallback,
                GlobalsUtil.GUIDE.getProductIdentifier(),
                NaturalKey.sContentTypeMap.get(NaturalKey.ContentType.ALBUM_PHOTO),
                photo.getId());
        }
    }

    /**
     * A count of 3 uses the COMMENTS plural for 3 with the filled icon; 0 or a negative count
     * shows the singular label with the empty icon.
     */
    public void updateComments(int count) {
        if (count > 0) {
            photoCommentCount.setText(getResources().getQuantityString(R.plurals.COMMENTS, count, count));
            commentImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_comment_light));
        }
        else {
            photoCommentCount.setText(getContext().getString(R.string.COMMENT));
            commentImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_empty_light));
        }
    }

    @Override
    public void onClick(View view) {
        if (albumPhoto != null) {
            FeedUtil.openPostDetail(albumPhoto, view.getContext(), false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing dims the icon to 128 of 255 alpha; any other action, including moves, restores
        // full alpha.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageView) v).setAlpha(128);
        } else {
            ((ImageView) v).setAlpha(255);
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        photoCommentCount = (TextView) findViewById(R.id.photoCommentCount);
        commentImage = (ImageView) findViewById(R.id.photoComment);

        // Both the count text and the icon open the same post detail.
        photoCommentCount.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        commentImage.setOnTouchListener(this);
        commentImage.setContentDescription(getResources().getString(R.string.COMMENT));
    }
}
