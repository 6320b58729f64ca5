/*
 * Feeds a paged, one-photo-per-page gallery from a list of loaded photos and a cookie string that
 * is appended to each image URL. The item count comes from the listener's getAlbumPhotoCount(), so
 * one extra spinner page appears while photos remain unloaded. refresh() swaps in both the longer
 * list and new cookies together. Touches on each image pass through a GestureDetector, which
 * resolves the page to a photo and calls the listener for taps and double taps.
 */
package com.tordeno.android.golfer.photogallery.adapters;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.photogallery.models.PhotoGalleryAlbumPhoto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages of the full-screen gallery, one photo each. While the album holds more photos than are
 * loaded, one more page follows the loaded ones and shows a spinner; landing on it loads the next
 * page. A tap toggles the details, a double tap likes or unlikes the photo.
 */
public class PhotoGalleryAlbumGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAlbumGalleryAdapter.ViewHolder> {

    /**
     * Final and may be null. Without it no extra page is added and gestures are ignored.
     */
    private final PhotoGalleryAlbumGalleryAdapterListener listener;
    private ArrayList<PhotoGalleryAlbumPhoto> photos;
    /**
     * The cookie parameters sent with the album response. They are appended after "?" to every
     * image URL.
     */
    private String cookies;

    public PhotoGalleryAlbumGalleryAdapter(ArrayList<PhotoGalleryAlbumPhoto> photos, String cookies, PhotoGalleryAlbumGalleryAdapterListener listener) {
        this.photos = photos;
        this.cookies = cookies;
        this.listener = listener;
    }

    public void refresh(ArrayList<PhotoGalleryAlbumPhoto> photos, String cookies) {
        this.photos = photos;
        this.cookies = cookies;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_album_gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any position past the loaded photos is the trailing spinner page.
        if (position >= photos.size()) {
            // The page after the loaded photos, shown while the next page loads.
            holder.imageView.setImageDrawable(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            return;
        }

        // Hidden explicitly because a recycled holder may come from the spinner page.
        holder.progressBar.setVisibility(View.GONE);

        Picasso.get()
                .load(photos.get(position).url + "?" + cookies)
                .placeholder(R.drawable.picasso_placeholder)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // Example: 20 photos loaded of an album of 45 gives 21 items, the 21st being the spinner
        // page. With 45 of 45 loaded, the count is 45.
        int count = photos == null ? 0 : photos.size();
        return listener != null && count < listener.getAlbumPhotoCount() ? count + 1 : count;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.photo_gallery_album_gallery_item_image);
            progressBar = itemView.findViewById(R.id.photo_gallery_album_gallery_item_progress);

            GestureDetector detector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                // Returning true for the down event is what lets the detector go on to see the
                // taps and double taps that follow.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                // Fires only once the double-tap timeout passes, so a double tap never also
                // toggles the details.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    PhotoGalleryAlbumPhoto photo = photoAt(getAdapterPosition());
                    if (listener != null && photo != null) {
                        listener.onPhotoClicked(photo);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    PhotoGalleryAlbumPhoto photo = photoAt(getAdapterPosition());
                    if (listener != null && photo != null) {
                        // Passes the position too, so the listener can redraw that page after
                        // changing the like.
                        listener.likePhoto(photo, getAdapterPosition());
                    }
                    return true;
                }
            });

            // The detector's result is returned, so the image view claims the gesture only when
            // the detector handles it.
            imageView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
    }

    /**
     * Returns null for NO_POSITION (-1) and for the spinner page. Taps there therefore reach no
     * listener.
     */
    private PhotoGalleryAlbumPhoto photoAt(int position) {
        return position >= 0 && position < photos.size() ? photos.get(position) : null;
    }

    /**
     * The host supplies the album's total photo count and handles single taps and likes.
     */
    public interface PhotoGalleryAlbumGalleryAdapterListener {
        void onPhotoClicked(PhotoGalleryAlbumPhoto photo);
        int getAlbumPhotoCount();
        void likePhoto(PhotoGalleryAlbumPhoto photo, int position);
    }
}
