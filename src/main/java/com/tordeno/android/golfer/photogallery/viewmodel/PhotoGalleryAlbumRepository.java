/*
 * Wraps the Retrofit photo gallery service, built from the app's shared Retrofit setup. It exposes
 * a fetch for one album page and calls to like and unlike a photo. Each method only enqueues its
 * request, so it returns at once and the result arrives later through the caller's callback.
 * getInstance keeps one lazily created instance, though the public constructor still allows more.
 */
package com.tordeno.android.golfer.photogallery.viewmodel;

import android.content.Context;

import com.tordeno.android.golfer.photogallery.PhotoGalleryService;
import com.tordeno.android.golfer.photogallery.models.PhotoGalleryAlbumResponse;
import com.tordeno.android.util.Common;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;

public class PhotoGalleryAlbumRepository {
    private static PhotoGalleryAlbumRepository repository;
    private final PhotoGalleryService service;

    /**
     * Synchronized so two threads cannot both see null and each create an instance.
     */
    public static synchronized PhotoGalleryAlbumRepository getInstance(Context context) {
        if (repository == null) {
            repository = new PhotoGalleryAlbumRepository(context);
        }

        return repository;
    }

    public PhotoGalleryAlbumRepository(Context context) {
        Retrofit retrofit = Common.getRetrofit(context);
        service = retrofit.create(PhotoGalleryService.class);
    }

    public void getPhotos(String clientId, int albumId, int pageNumber, int numPhotosPerPage, Callback<PhotoGalleryAlbumResponse> callback) {
        service.getAlbumPhotos(clientId, albumId, pageNumber, numPhotosPerPage).enqueue(callback);
    }

    public void likePhoto(int photoId, Callback<ResponseBody> callback) {
        service.likePhoto(photoId).enqueue(callback);
    }

    public void unlikePhoto(int photoId, Callback<ResponseBody> callback) {
        service.unlikePhoto(photoId).enqueue(callback);
    }
}
