package com.tordeno.android.golfer.photogallery.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PhotoAlbum {

    /**
     * Photo album ID.
     */
    @SerializedName("photoAlbumId")
    public int id;

    /**
     * Photo album name.
     */
    @SerializedName("photoAlbumName")
    public String name;

    /**
     * The number of photos in the photo album.
     */
    @SerializedName("photoAlbumPhotoCount")
    public int photoCount;

    /**
     * Text describing when the album was last modified.
     */
    @SerializedName("photoAlbumLastModifiedContext")
    public String lastModifiedContext;

    /**
     * Image URLs that represent the album.
     */
    @SerializedName("photoAlbumHighlights")
    public ArrayList<String> highlights;

    /**
     * Suggested rotation in degrees for the highlight images.
     */
    @SerializedName("photoAlbumHighlightsSuggestedRotation")
    public int suggestedRotation;

    /**
     * No-argument constructor available to Gson for creating instances.
     */
    public PhotoAlbum() {
    }
}
