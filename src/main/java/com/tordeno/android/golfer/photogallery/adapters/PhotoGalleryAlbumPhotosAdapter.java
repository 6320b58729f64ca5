/*
 * Feeds a RecyclerView with the photos of one album, one image view per row. Each image is loaded
 * with Picasso from the photo URL, with the cookie parameters appended as a query string. The
 * photo list comes from the constructor and is later replaced by refresh, which also sets the
 * cookies and redraws every row. A tap on an image passes the photo at the tapped position, the
 * current cookies and that position to the listener.
 */
package com.tordeno.android.golfer.photogallery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.photogallery.models.PhotoGalleryAlbumPhoto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoGalleryAlbumPhotosAdapter
        extends RecyclerView.Adapter<PhotoGalleryAlbumPhotosAdapter.ViewHolder> {

    private final PhotoGalleryAlbumPhotosListener listener;
    private ArrayList<PhotoGalleryAlbumPhoto> photos;
    private String cookies;
    /**
     * Fallback target size in pixels, used when a photo's dimensions are unknown or fit within it.
     */
    private final int MAX_WIDTH = 500;
    private final int MAX_HEIGHT = 500;

    public PhotoGalleryAlbumPhotosAdapter(
            ArrayList<PhotoGalleryAlbumPhoto> photos, PhotoGalleryAlbumPhotosListener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public PhotoGalleryAlbumPhotosAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.photo_album_photo_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            PhotoGalleryAlbumPhotosAdapter.ViewHolder holder, int position) {
        PhotoGalleryAlbumPhoto photo = photos.get(position);
        // Cookies are set only by refresh; the constructor leaves them unset.
        String url = photo.url + "?" + cookies;
        double width = MAX_WIDTH;
        double height = MAX_HEIGHT;

        // A zero or negative width or height counts as unknown, so the 500 by 500 default is kept.
        if (photo.width > 0 && photo.height > 0) {
            if ((photo.width > MAX_WIDTH) || (photo.height > MAX_HEIGHT)) {
                // For a 1200 by 800 photo this gives 1200.0 and 800.0, the photo's own size. A 400
                // by 300 photo never reaches this line and keeps 500 by 500.
                width = ((photo.width / (double) MAX_WIDTH) * MAX_WIDTH);
                height = ((photo.height / (double) MAX_HEIGHT) * MAX_HEIGHT);
            }
        }

        // onlyScaleDown stops Picasso from enlarging an image that is smaller than the target
        // size. The placeholder shows until the load finishes.
        Picasso.get()
                .load(url)
                .resize((int) width, (int) height)
                .placeholder(R.drawable.picasso_placeholder)
                .onlyScaleDown()
                .into(holder.imageView);
    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws all rows.
     */
    public void refresh(ArrayList<PhotoGalleryAlbumPhoto> photos, String cookies) {
        this.photos = photos;
        this.cookies = cookies;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.photo_album_photo_item_image);
            imageView.setOnClickListener(
                    v -> {
                        // The position is read when the tap happens, so a row that moved since
                        // binding still reports the right photo. During a pending layout change it
                        // is NO_POSITION, and the callback is skipped.
                        int position = getAdapterPosition();
                        if (listener != null && position != RecyclerView.NO_POSITION) {
                            listener.onPhotoClicked(
                                    photos.get(position),
                                    cookies,
                                    position);
                        }
                    });
        }
    }

    public interface PhotoGalleryAlbumPhotosListener {
        void onPhotoClicked(PhotoGalleryAlbumPhoto photo, String cookies, int position);
    }
}
