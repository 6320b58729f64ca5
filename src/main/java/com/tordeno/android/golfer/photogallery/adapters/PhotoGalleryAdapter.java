package com.tordeno.android.golfer.photogallery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.databinding.PhotoAlbumItemBinding;
import com.tordeno.android.golfer.photogallery.models.PhotoAlbum;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Define adapter to provide photo album data to a RecyclerView, along with the
 * PhotoGalleryListener interface.
 */
public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.PhotoGalleryViewHolder> {

    private final PhotoGalleryListener listener;
    private ArrayList<PhotoAlbum> photoAlbums;
    private String cookies;

    /**
     * One shared Picasso instance is fetched once and used for every highlight load.
     */
    private Picasso picasso = Picasso.get();

    /**
     * Update the photo albums and cookies parameter, and notify the adapter that the data has been
     * changed.
     *
     * @param photoAlbums ArrayList of photo albums
     * @param cookies     String containing cookie authentication parameters
     */
    public void refresh(ArrayList<PhotoAlbum> photoAlbums, String cookies) {
        this.photoAlbums = photoAlbums;
        this.cookies = cookies;
        notifyDataSetChanged();
    }

    /**
     * Constructor to initialize class with photo albums, cookies, and listener
     *
     * @param photoAlbums ArrayList of photo albums
     * @param cookies     String containing cookie authentication parameters
     * @param listener    Interface to notify class of an album click event
     */
    public PhotoGalleryAdapter(
            ArrayList<PhotoAlbum> photoAlbums,
            String cookies,
            PhotoGalleryListener listener
    ) {
        // The list is held as given, and later binds read it directly.
        this.photoAlbums = photoAlbums;
        this.cookies = cookies;
        this.listener = listener;
    }

    /**
     * Override method to create a new PhotoGalleryViewHolder
     *
     * @param parent   Parent ViewGroup
     * @param viewType View type of the new view
     * @return New PhotoGalleryViewHolder object
     */
    @NonNull
    @Override
    public PhotoGalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PhotoGalleryViewHolder(PhotoAlbumItemBinding.inflate(inflater, parent, false));
    }

    /**
     * Override method that is called by RecyclerView to display the data at the specified position.
     * Obtains the correct photo album and sets the highlight image views to the corresponding ones
     * from the ArrayList of photo albums.
     *
     * @param holder   PhotoGalleryViewHolder to bind images to
     * @param position position in the adapter
     */
    @Override
    public void onBindViewHolder(@NonNull PhotoGalleryViewHolder holder, int position) {

        // bind() sets the data-binding variables and click handler. The rest of this method fills
        // the four highlight image slots.
        holder.bind(photoAlbums.get(position));

        PhotoAlbum album = photoAlbums.get(position);
        // A positive suggestedRotation is negated, so 90 becomes -90. Zero or negative values
        // leave the images unrotated.
        float rotation = 0;

        if (album.suggestedRotation > 0) {
            rotation = -album.suggestedRotation;
        }

        // Every branch sets the visibility of all four slots and clears unused ones with
        // setImageResource(0). Recycled holders keep the state of the album they showed last.
        if (album.highlights.size() == 1) {
            holder.binding.photoAlbumItemHighlight1.setVisibility(View.VISIBLE);
            holder.binding.photoAlbumItemHighlight2.setVisibility(View.GONE);
            holder.binding.photoAlbumItemHighlight3.setVisibility(View.GONE);
            holder.binding.photoAlbumItemHighlight4.setVisibility(View.GONE);

            // The cookie string is appended as the query, as in url + "?" + cookies. Images larger
            // than 500x500 are scaled down and center-cropped to fill the square. Smaller ones are
            // not enlarged.
            picasso.load(album.highlights.get(0) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight1);
            holder.binding.photoAlbumItemHighlight2.setImageResource(0);
            holder.binding.photoAlbumItemHighlight3.setImageResource(0);
            holder.binding.photoAlbumItemHighlight4.setImageResource(0);
        } else if (album.highlights.size() == 2) {
            holder.binding.photoAlbumItemHighlight1.setVisibility(View.VISIBLE);
            holder.binding.photoAlbumItemHighlight2.setVisibility(View.VISIBLE);
            holder.binding.photoAlbumItemHighlight3.setVisibility(View.GONE);
            holder.binding.photoAlbumItemHighlight4.setVisibility(View.GONE);

            picasso.load(album.highlights.get(0) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight1);
            picasso.load(album.highlights.get(1) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight2);
            holder.binding.photoAlbumItemHighlight3.setImageResource(0);
            holder.binding.photoAlbumItemHighlight4.setImageResource(0);
        } else if (album.highlights.size() == 3) {
            // With three highlights, slots 1, 2 and 4 are shown and slot 3 is hidden. The third
            // URL goes into highlight 4.
            holder.binding.photoAlbumItemHighlight1.setVisibility(View.VISIBLE);
            holder.binding.photoAlbumItemHighlight2.setVisibility(View.VISIBLE);
            holder.binding.photoAlbumItemHighlight3.setVisibility(View.GONE);
            holder.binding.photoAlbumItemHighlight4.setVisibility(View.VISIBLE);

            picasso.load(album.highlights.get(0) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight1);
            picasso.load(album.highlights.get(1) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight2);
            picasso.load(album.highlights.get(2) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight4);
            // Slot 3 is hidden here, but its image is still cleared so a recycled bitmap is not
            // kept.
            holder.binding.photoAlbumItemHighlight3.setImageResource(0);

        } else if (album.highlights.size() > 3) {
            // Four or more highlights: only the first four URLs are shown.
            holder.binding.photoAlbumItemHighlight1.setVisibility(View.VISIBLE);
            holder.binding.photoAlbumItemHighlight2.setVisibility(View.VISIBLE);
            holder.binding.photoAlbumItemHighlight3.setVisibility(View.VISIBLE);
            holder.binding.photoAlbumItemHighlight4.setVisibility(View.VISIBLE);

            picasso.load(album.highlights.get(0) + "?" + cookies)

                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight1);
            picasso.load(album.highlights.get(1) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight2);
            picasso.load(album.highlights.get(2) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight3);
            picasso.load(album.highlights.get(3) + "?" + cookies)
                    .resize(500, 500)
                    .onlyScaleDown()
                    .centerCrop()
                    .rotate(rotation)
                    .into(holder.binding.photoAlbumItemHighlight4);
        } else {
            holder.binding.photoAlbumItemHighlight1.setVisibility(View.GONE);
            holder.binding.photoAlbumItemHighlight2.setVisibility(View.GONE);
            holder.binding.photoAlbumItemHighlight3.setVisibility(View.GONE);
            holder.binding.photoAlbumItemHighlight4.setVisibility(View.GONE);
            holder.binding.photoAlbumItemHighlight1.setImageResource(0);
            holder.binding.photoAlbumItemHighlight2.setImageResource(0);
            holder.binding.photoAlbumItemHighlight3.setImageResource(0);
            holder.binding.photoAlbumItemHighlight4.setImageResource(0);
        }
    }

    /**
     * Override method that is called by RecyclerView to get the total number of photo albums in the
     * adapter
     *
     * @return Size of the photo album ArrayList
     */
    @Override
    public int getItemCount() {
        return photoAlbums.size();
    }

    /**
     * Define ViewHolder to hold the view on the screen
     */
    public class PhotoGalleryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Gives onBindViewHolder direct access to the highlight image views.
         */
        private final PhotoAlbumItemBinding binding;

        /**
         * Constructor to initialize the class with the specified binding
         *
         * @param binding PhotoAlbumItemBinding containing the view inside the holder
         */
        public PhotoGalleryViewHolder(PhotoAlbumItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * The style variable receives the raw suggestedRotation, not the negated value used for
         * the images.
         */
        public void bind(PhotoAlbum album) {
            binding.setAlbum(album);
            binding.setStyle(album.suggestedRotation);
            binding.photoAlbumItemCard
                    .setOnClickListener(
                            v -> {
                                if (listener != null
                                        && getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    // The album is looked up when the click happens, so the
                                    // listener sees the list held after any refresh().
                                    listener.onAlbumClicked(photoAlbums.get(getAdapterPosition()));
                                }
                            });
        }
    }

    /**
     * Define interface to notify a listener of album clicks.
     * Implements an onAlbumClicked method.
     */
    public interface PhotoGalleryListener {
        void onAlbumClicked(PhotoAlbum photoAlbum);
    }
}
