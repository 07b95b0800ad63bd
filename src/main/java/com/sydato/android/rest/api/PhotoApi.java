/*
 * Declares the Retrofit calls for guide photo albums: listing an album, uploading a photo into it,
 * deleting and reporting photos, and uploading a photo as a feed post. Both uploads are multipart.
 * The image goes as a MultipartBody.Part that the caller builds, and caption and other text go as
 * separate parts.
 */
package com.sydato.android.rest.api;

import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PhotoApi {
    String UPLOAD_PHOTO_IMAGE_FILE_PART_NAME = "imgFile";
    String UPLOAD_PHOTO_IMAGE_CARD_FILE_PART_NAME = "image";
    String PATH = "service/v2/guides/{productIdentifier}/photos/";

    @GET(PATH)
    Call<List<AlbumPhoto>> getAlbum(
        @Path("productIdentifier") String productIdentifier,
        @Query("album") Long albumId
    );

    @Multipart
    @POST(PATH + "upload/")
    Call<AlbumPhoto> uploadPhoto(
            @Header("Authorization") String token,
            @Path("productIdentifier") String productIdentifier,
            @Part("album") RequestBody albumId,
            @Part MultipartBody.Part file,
            @Part("caption") RequestBody caption
    );

    @DELETE("api/photos/{photoId}/")
    Call<ResponseBody> deletePhoto(
            @Header("Authorization") String authHeader,
            @Path("photoId") Integer photoId);

    @POST(PATH + "report/{photoId}/")
    Call<ResponseBody> reportPhoto(
            @Path("productIdentifier") String productIdentifier,
            @Path("photoId") Integer photoId);

    /**
     * albumId is a plain Integer part rather than a RequestBody. Retrofit turns it into a part
     * body through its configured converter.
     */
    @Multipart
    @POST("/api/photos/create-photo-for-feed/")
    Call<Post> uploadPhotoCard(
            @Header("Authorization") String authHeader,
            @Part("product_identifier") RequestBody activityId,
            @Part("album") Integer albumId,
            @Part MultipartBody.Part photo,
            @Part("caption") RequestBody caption,
            @Part("tags") RequestBody tags
    );
}
