/*
 * Gson reads the album list answer into this: the cookie parameters and the club's photo albums.
 */
package com.tordeno.android.golfer.photogallery.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PhotoGalleryResponse {
    @SerializedName("cookieParameters")
    public String cookies;

    @SerializedName("albums")
    public ArrayList<PhotoAlbum> albums;
}
