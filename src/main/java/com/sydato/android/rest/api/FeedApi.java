/*
 * Declares the Retrofit calls for the feed: loading a product's feed and its comment threads,
 * creating comments and posts, deleting a post, reporting a comment and listing a user's activity.
 * Each method returns a Call that has not yet run. Path parameters are filled into the URL
 * templates, and Authorization or X-GB-UID header values are passed through as the caller gives
 * them.
 */
package com.sydato.android.rest.api;

import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.payload.PostPayload;
import com.sydato.android.rest.payload.PostingPayload;
import com.sydato.android.rest.payload.ReportPayload;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.rest.response.GetFeedActivityListResponse;
import com.sydato.android.rest.response.GetFeedResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FeedApi {

    @GET("api/feed/{product_identifier}/")
    Call<GetFeedResponse> getFeed(
            @Path("product_identifier") String productIdentifier
    );

    /**
     * object_id is an Integer here but a Long in getCommentsWithTaggedObject. Both are written
     * into the path as decimal text.
     */
    @GET("api/sub-comments/{product_identifier}/{content_type}/{object_id}/")
    Call<GetCommentsResponse> getComments(
            @Path("product_identifier") String productIdentifier,
            @Path("content_type") String contentType,
            @Path("object_id") Integer objectId
    );

    /**
     * The result is parsed as a GetFeedResponse, not a GetCommentsResponse, so discussions come
     * back in the feed's shape.
     */
    @GET("api/comment-discussions/{product_identifier}/{content_type}/{object_id}/")
    Call<GetFeedResponse> getCommentsWithTaggedObject(
            @Path("product_identifier") String productIdentfier,
            @Path("content_type") String contentType,
            @Path("object_id") Long objectId
    );

    @POST("api/comments/")
    Call<Comment> createComment(
            @Header("Authorization") String token,
            @Body PostingPayload commentCreatePayload
    );

    /**
     * Uses the same endpoint as createComment. The body type decides what is sent, and the return
     * type decides whether the reply is parsed as a Comment or a Post.
     */
    @POST("api/comments/")
    Call<Post> createPost(
            @Header("Authorization") String token,
            @Body PostPayload postCreatePayload
    );

    @DELETE("api/comments/{comment_id}/")
    Call<ResponseBody> deletePost(
            @Header("Authorization") String token,
            @Path("comment_id") Integer commentId
    );

    /**
     * Identifies the reporter through the X-GB-UID header instead of an Authorization token.
     */
    @POST("api/comments/{comment_id}/report/")
    Call<ResponseBody> reportComment(
            @Header("X-GB-UID") String uid,
            @Path("comment_id") Integer commentId,
            @Body ReportPayload payload
    );

    @GET("api/user/{id}/app-activity-feed/")
    Call<GetFeedActivityListResponse> getActivityList(
            @Header("Authorization") String token,
            @Path("id") Integer id
    );

}
