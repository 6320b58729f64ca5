package com.tordeno.android.golfer.photogallery;

import com.tordeno.android.golfer.photogallery.models.PhotoGalleryAlbumResponse;
import com.tordeno.android.golfer.photogallery.models.PhotoGalleryResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The club's photo albums. Likes belong to the signed-in member, whom the request signature
 * names.
 */
public interface PhotoGalleryService {
    /**
     * A null tags argument drops the parameter and lists every album. With includeLikedAlbum the
     * list also holds the member's liked photos as album 0.
     */
    @GET("/clients/{clientId}/photoalbums")
    Call<PhotoGalleryResponse> getPhotoAlbums(@Path("clientId") String clientId, @Query("tags") String tags, @Query("includeLikedAlbum") boolean includeLikedAlbum);

    /**
     * Pages start at 1. Album 0 pages the member's liked photos.
     */
    @GET("/clients/{clientId}/photoalbums/{albumId}/photos")
    Call<PhotoGalleryAlbumResponse> getAlbumPhotos(@Path("clientId") String clientId, @Path("albumId") int albumId, @Query("page") int page, @Query("pageSize") int pageSize);

    @POST("/photos/{photoId}/like")
    Call<ResponseBody> likePhoto(@Path("photoId") int photoId);

    @DELETE("/photos/{photoId}/like")
    Call<ResponseBody> unlikePhoto(@Path("photoId") int photoId);
}
