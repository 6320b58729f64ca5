/*
 * Shows album photos full-screen in a horizontal ViewPager2, starting at the tapped position, with
 * a description, a like toggle and a share button. It uses the host activity's
 * PhotoGalleryAlbumViewModel, reads the photo list and cookies from it in onCreate, and observes
 * the list afterwards to refresh the pager and the current photo's details. Swiping to the
 * position just past the last loaded photo asks the view model for more while fewer than the
 * album's total are loaded. Like changes are written onto the photo objects and sent to the view
 * model, and in the liked album the unliked photos are gathered and handed back when the fragment
 * detaches.
 */
package com.tordeno.android.golfer.photogallery;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.photogallery.adapters.PhotoGalleryAlbumGalleryAdapter;
import com.tordeno.android.golfer.photogallery.models.PhotoGalleryAlbumPhoto;
import com.tordeno.android.golfer.photogallery.viewmodel.PhotoGalleryAlbumViewModel;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGalleryAlbumGalleryFragment extends Fragment implements PhotoGalleryAlbumGalleryAdapter.PhotoGalleryAlbumGalleryAdapterListener {

    /**
     * Written by newInstance and read back in onCreate; a missing argument reads as 0.
     */
    private static final String STARTING_INDEX_KEY = "starting_index";
    private static final String TOTAL_PHOTO_COUNT_KEY = "photo_count";

    private int startingIndex;
    private int totalPhotoCount;

    /**
     * The same list object the view model's LiveData held at creation, so setting likedByGolfer
     * here changes the shared photos; the observer below reads this field, not the list it is
     * given.
     */
    private ArrayList<PhotoGalleryAlbumPhoto> photos;
    private String cookies;

    /**
     * Details start visible; each tap on a photo flips this.
     */
    private boolean showDetails = true;

    private ConstraintLayout topDetailsContainer;
    private ViewPager2 viewPager2;
    private CustomTextView descriptionTextView;
    private ToggleButton likeToggleButton;
    private ImageView likeIcon;

    private Vibrator vibrator;

    private PhotoGalleryAlbumViewModel viewModel;
    private PhotoGalleryAlbumGalleryAdapter adapter;

    /**
     * Photo id to pager position for photos unliked while viewing the liked album; created on the
     * first like change there, and re-liking a photo removes its entry.
     */
    private HashMap<Integer, Integer> unlikedMap;

    // Picasso holds targets weakly, so the share target is kept here until it is called.
    private Target shareTarget;

    /**
     * Set in onAttach only when the host implements the interface and cleared in onDetach; every
     * use checks it for null first.
     */
    PhotoGalleryAlbumGalleryFragmentListener listener;

    /**
     * The index is the tapped position in the view model's list and the count is the album's
     * total, used to decide when to request more photos.
     */
    public static PhotoGalleryAlbumGalleryFragment newInstance(int startingIndex, int photoCount) {
        PhotoGalleryAlbumGalleryFragment fragment = new PhotoGalleryAlbumGalleryFragment();

        Bundle args = new Bundle();
        args.putInt(STARTING_INDEX_KEY, startingIndex);
        args.putInt(TOTAL_PHOTO_COUNT_KEY, photoCount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            startingIndex = getArguments().getInt(STARTING_INDEX_KEY, 0);
            totalPhotoCount = getArguments().getInt(TOTAL_PHOTO_COUNT_KEY, 0);
        }

        // No factory is given, so this relies on the activity having already created the view
        // model with its album-id factory.
        viewModel = (new ViewModelProvider(requireActivity())).get(PhotoGalleryAlbumViewModel.class);

        photos = viewModel.getPhotos().getValue();
        cookies = viewModel.getCookies();

        adapter = new PhotoGalleryAlbumGalleryAdapter(photos, cookies, this);

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_gallery_album_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        likeIcon = view.findViewById(R.id.photo_gallery_album_like_icon);

        topDetailsContainer = view.findViewById(R.id.photo_gallery_album_gallery_top_container);

        ImageView exitImageView = view.findViewById(R.id.photo_gallery_album_gallery_x_image_button);
        exitImageView.setOnClickListener((View.OnClickListener) v -> {
            getActivity().onBackPressed();
        });

        likeToggleButton = view.findViewById(R.id.photo_gallery_album_gallery_favorite_toggle);
        // White when unchecked, the errorred color when checked.
        likeToggleButton.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{Color.WHITE, ContextCompat.getColor(getContext(), R.color.errorred)}));
        // Clicks only vibrate; the like change comes from the checked-change listener, which also
        // fires whenever setChecked changes the state in code and then runs updateLikePhotos for
        // the current item.
        likeToggleButton.setOnClickListener(v -> likeVibrate());
        likeToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> updateLikePhotos(isChecked, viewPager2.getCurrentItem()));

        this.descriptionTextView = view.findViewById(R.id.photo_gallery_album_gallery_photo_description);

        this.viewPager2 = view.findViewById(R.id.photo_gallery_album_gallery_recycler_view);
        this.viewPager2.setAdapter(adapter);
        this.viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        this.viewPager2.setCurrentItem(startingIndex, false);
        this.viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // With 20 of 45 photos loaded, landing on position 20 requests more photos;
                // positions 0 to 19 instead show that photo's description and like state.
                if(photos.size() < totalPhotoCount && position == photos.size()) {
                    viewModel.loadPhotos();
                } else if(photos != null && photos.size() > position) {
                    descriptionTextView.setText(photos.get(position).description);

                    likeToggleButton.setChecked(photos.get(position).likedByGolfer);
                }
            }
        });

        ImageView shareImage = view.findViewById(R.id.photo_gallery_album_gallery_share);

        shareImage.setOnClickListener(v -> {
            if(listener != null) {
                listener.showProgressDialog("Loading...");
            }

            // The button stays unclickable until the image load succeeds or fails, so repeated
            // taps cannot start parallel loads.
            shareImage.setClickable(false);

            // The view model's cookies string is appended as the query string of the photo URL.
            Picasso.get()
                .load(viewModel.getPhotoFromIndex(viewPager2.getCurrentItem()).url + "?" + viewModel.getCookies())
                .into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // Common.getLocalBitmapUri turns the loaded bitmap into a local URI that
                        // the chooser's target app receives as the stream.
                        intent.putExtra(Intent.EXTRA_STREAM, Common.getLocalBitmapUri(getContext(), bitmap));

                        if(listener != null) {
                            listener.dismissProgressDialog();
                        }

                        startActivity(Intent.createChooser(intent, "Share Image"));

                        shareImage.setClickable(true);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        if(listener != null) {
                            listener.dismissProgressDialog();
                        }

                        shareImage.setClickable(true);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                });
        });

        // Also runs once with the current list when the view starts observing, and on each later
        // change such as a newly loaded page.
        viewModel.getPhotos().observe(getViewLifecycleOwner(), photos -> {
            adapter.refresh(photos, cookies);

            // Reads the current item from this.photos, the list captured in onCreate, rather than
            // the list passed to the observer.
            PhotoGalleryAlbumPhoto photo = this.photos.get(viewPager2.getCurrentItem());

            descriptionTextView.setText(photo.description);

            likeToggleButton.setChecked(photo.likedByGolfer);
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof PhotoGalleryAlbumGalleryFragmentListener) {
            listener = (PhotoGalleryAlbumGalleryFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Leaving the liked album hands the view model photo id to position entries for photos
        // unliked here. The map stays null if none were touched, and then nothing is removed.
        if(listener != null && listener.isFavoriteAlbum() && unlikedMap != null) {
            viewModel.updateFavoriteAlbumPhotos(unlikedMap);
        }

        listener = null;
    }

    // PhotoGalleryAlbumGalleryAdapterListener override methods

    @Override
    public void onPhotoClicked(PhotoGalleryAlbumPhoto photo) {
        // The top bar and the description toggle together; INVISIBLE keeps their space, so the
        // pager layout does not shift.
        showDetails = !showDetails;

        int visibilityValue = showDetails ? View.VISIBLE : View.INVISIBLE;

        topDetailsContainer.setVisibility(visibilityValue);
        descriptionTextView.setVisibility(visibilityValue);
    }

    @Override
    public int getAlbumPhotoCount() {
        return totalPhotoCount;
    }

    @Override
    public void likePhoto(PhotoGalleryAlbumPhoto photo, int position) {
        likeVibrate();

        boolean isLiking = !photo.likedByGolfer;

        updateLikePhotos(isLiking, position);

        likeToggleButton.setChecked(isLiking);

        likeIcon.setColorFilter(ContextCompat.getColor(getContext(), photo.likedByGolfer ? R.color.errorred : R.color.white));
        likeIcon.setImageResource(photo.likedByGolfer ?  R.drawable.outline_favorite_24 : R.drawable.outline_favorite_border_24);
        likeIcon.setVisibility(View.VISIBLE);

        new Handler().postDelayed(() -> likeIcon.setVisibility(View.GONE), 500);

        viewModel.updatePhotoLike(photo.likedByGolfer, photo.id);
    }

    /**
     * A 3 ms one-shot pulse; API 26 and up need a VibrationEffect, older versions use the
     * millisecond overload.
     */
    private void likeVibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(3, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(3);
        }
    }

    /**
     * Sets the flag on the shared photo before telling the view model, so the pager and observers
     * see the new state; the unliked map is kept only in the liked album, keyed by photo id with
     * the pager position as value.
     */
    private void updateLikePhotos(boolean liking, int position) {
        PhotoGalleryAlbumPhoto photo = photos.get(position);
        photo.likedByGolfer = liking;

        if(listener != null && listener.isFavoriteAlbum()) {
            if(unlikedMap == null) {
                unlikedMap = new HashMap<>();
            }

            if(liking) {
                unlikedMap.remove(photo.id);
            } else {
                unlikedMap.put(photo.id, position);
            }
        }

        viewModel.updatePhotoLike(liking, photo.id);
    }

    /**
     * Implemented by the host activity: the fragment shows and hides the host's progress dialog
     * through it and asks whether the album is the liked-photos album.
     */
    public interface PhotoGalleryAlbumGalleryFragmentListener {
        void showProgressDialog(String message);
        void dismissProgressDialog();

        boolean isFavoriteAlbum();
    }
}
