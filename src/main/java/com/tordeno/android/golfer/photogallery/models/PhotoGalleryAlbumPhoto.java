package com.tordeno.android.golfer.photogallery.models;

import com.google.gson.annotations.SerializedName;

public class PhotoGalleryAlbumPhoto {

    @SerializedName("photoId")
    public int id;

    /**
     * Size in pixels; 0 when unknown.
     */
    @SerializedName("photoWidth")
    public int width;

    @SerializedName("photoHeight")
    public int height;

    /**
     * Image URL, to which the album response's cookie parameters are appended.
     */
    @SerializedName("photoUrl")
    public String url;

    @SerializedName("photoDescription")
    public String description;

    @SerializedName("photoLikedByGolfer")
    public boolean likedByGolfer;
}
