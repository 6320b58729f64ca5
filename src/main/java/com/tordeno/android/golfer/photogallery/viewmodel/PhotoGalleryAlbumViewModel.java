/*
 * Holds the photos of one album for the UI, loading them page by page through the repository. It
 * publishes them as LiveData along with a loading flag. Each loadPhotos call asks for the page
 * after the last one that returned photos, then appends the result to the same list. The cookie
 * parameters from the first non-empty page are kept for building image URLs. Screens can also
 * remove photos by id and send like or unlike requests for a photo.
 */
package com.tordeno.android.golfer.photogallery.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tordeno.android.golfer.photogallery.models.PhotoGalleryAlbumPhoto;
import com.tordeno.android.golfer.photogallery.models.PhotoGalleryAlbumResponse;
import com.tordeno.android.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoGalleryAlbumViewModel extends AndroidViewModel {

    private final MutableLiveData<ArrayList<PhotoGalleryAlbumPhoto>> photos = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final PhotoGalleryAlbumRepository repository;
    private static final int PAGE_SIZE = 20;
    private final int albumId;
    /**
     * Number of pages loaded so far. It starts at 0, so the first request asks for page 1.
     */
    private int currentPage;
    private String cookies;

    public PhotoGalleryAlbumViewModel(Application application, int albumId) {
        super(application);

        repository = new PhotoGalleryAlbumRepository(application);
        this.albumId = albumId;

        // Starting with an empty list keeps getValue non-null for getPhotoFromIndex and
        // updateFavoriteAlbumPhotos.
        photos.setValue(new ArrayList<>());
    }

    public static ViewModelProvider.Factory getFactory(Application application, int photoAlbumId) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The requested class is not checked, so the unchecked cast always yields this
                // view model.
                return (T) new PhotoGalleryAlbumViewModel(application, photoAlbumId);
            }
        };
    }

    public LiveData<ArrayList<PhotoGalleryAlbumPhoto>> getPhotos() {
        return photos;
    }

    /**
     * The position must be within the current list, which only grows through loadPhotos and
     * shrinks through updateFavoriteAlbumPhotos.
     */
    public PhotoGalleryAlbumPhoto getPhotoFromIndex(int position) {
        return photos.getValue().get(position);
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public String getCookies() {
        return cookies;
    }

    public void updateFavoriteAlbumPhotos(HashMap<Integer, Integer> updatedPhotoIds) {
        ArrayList<PhotoGalleryAlbumPhoto> filteredPhotos = photos.getValue();
        // Only the map's keys are used; its values are ignored. Every photo whose id matches any
        // key is removed from the current list in place, and setValue then republishes that same
        // list.
        updatedPhotoIds.forEach((photoId, index) -> filteredPhotos.removeIf(p -> p.id == photoId.intValue()));
        photos.setValue(filteredPhotos);
    }

    public void loadPhotos() {
        loading.setValue(true);

        repository.getPhotos(Common.getClientID(getApplication()), albumId, currentPage + 1, PAGE_SIZE, new Callback<PhotoGalleryAlbumResponse>() {
            @Override
            public void onResponse(Call<PhotoGalleryAlbumResponse> call, Response<PhotoGalleryAlbumResponse> response) {
                if (response.body() != null && response.body().photos != null && response.body().photos.size() > 0) {
                    // Cookies are taken only while none valid are held, so later pages keep the
                    // first value received.
                    if (!Common.isStringValid(cookies)) {
                        cookies = response.body().cookies;
                    }

                    // Pages are appended to the list already published, so observers receive the
                    // same list object, now longer.
                    ArrayList<PhotoGalleryAlbumPhoto> currentPhotos = photos.getValue();

                    if (currentPhotos == null) {
                        currentPhotos = new ArrayList<>();
                    }

                    currentPhotos.addAll(response.body().photos);

                    photos.setValue(currentPhotos);
                    // The page counter advances only on a non-empty page. After an empty page or a
                    // failure, the next call asks for the same page again.
                    currentPage += 1;
                }

                // Cleared on every response, including empty or bodiless ones, so the flag never
                // stays set after a reply.
                loading.setValue(false);
            }

            @Override
            public void onFailure(Call<PhotoGalleryAlbumResponse> call, Throwable t) {
                loading.setValue(false);
            }
        });
    }

    public void updatePhotoLike(boolean shouldLikePhoto, int photoId) {

        // The flag picks the like or the unlike request. Both callbacks are empty, so the local
        // photo list stays the same whatever the server replies.
        if (shouldLikePhoto) {
            repository.likePhoto(photoId, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } else {
            repository.unlikePhoto(photoId, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }
}
