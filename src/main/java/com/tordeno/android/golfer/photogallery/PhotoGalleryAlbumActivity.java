/*
 * Shows one album's photos in a two-column staggered grid backed by a PhotoGalleryAlbumViewModel
 * keyed to the album id from the Intent, where an id of 0 marks the liked-photos album. The
 * activity observes the view model's photo list and loading flag, asks for more photos when the
 * grid is scrolled to the bottom, and when a load ends with no photos at all offers a dialog to
 * open the album list or go back. Tapping a photo pushes a full-screen gallery fragment onto the
 * back stack; while it is open, scroll paging and this activity's loading indicators stand down,
 * and the fragment shares the same view model and drives the progress dialog through this
 * activity.
 */
package com.tordeno.android.golfer.photogallery;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.photogallery.adapters.PhotoGalleryAlbumPhotosAdapter;
import com.tordeno.android.golfer.photogallery.models.PhotoGalleryAlbumPhoto;
import com.tordeno.android.golfer.photogallery.viewmodel.PhotoGalleryAlbumViewModel;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

public class PhotoGalleryAlbumActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener, PhotoGalleryAlbumPhotosAdapter.PhotoGalleryAlbumPhotosListener, PhotoGalleryAlbumGalleryFragment.PhotoGalleryAlbumGalleryFragmentListener {

    /**
     * These keys match the extras PhotoGalleryActivity puts when an album is tapped.
     */
    public static final String ALBUM_ID_KEY = "album_id";
    public static final String ALBUM_NAME_KEY = "album_name";
    public static final String ALBUM_PHOTO_COUNT_KEY = "album_photo_count";

    private PhotoGalleryAlbumPhotosAdapter adapter;
    private ProgressBar progressBar;

    private int albumId;
    private String albumName;
    private int albumPhotoTotalCount;
    /**
     * True when the album id extra is missing or 0; picks the empty-album wording and is reported
     * to the gallery fragment so it can track unliked photos.
     */
    private boolean isFavoriteAlbum;
    /**
     * Set by loadPhotos: false for the first load, which shows the full progress dialog, and true
     * for scroll paging, which shows only the small inline progress bar.
     */
    private boolean paging;
    /**
     * Stays false until the grid first reports it cannot scroll further down, so that first bottom
     * callback only arms paging; e.g. first bottom hit sets this true without loading, and the
     * next bottom hit while not loading calls loadPhotos(true).
     */
    private boolean loaded;

    private PhotoGalleryAlbumViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_gallery_album_photos);

        albumId = getIntent().getIntExtra(ALBUM_ID_KEY, 0);
        albumName = getIntent().getStringExtra(ALBUM_NAME_KEY);
        albumPhotoTotalCount = getIntent().getIntExtra(ALBUM_PHOTO_COUNT_KEY, 0);

        isFavoriteAlbum = albumId == 0;

        adapter = new PhotoGalleryAlbumPhotosAdapter(new ArrayList<>(), this);
        // The factory passes the album id to the view model; the gallery fragment later gets this
        // same instance from the activity's provider without a factory, which works because the
        // instance already exists.
        viewModel = new ViewModelProvider(this, PhotoGalleryAlbumViewModel.getFactory(getApplication(), albumId)).get(PhotoGalleryAlbumViewModel.class);

        setupUI();
        loadPhotos(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupUI() {
        ToolbarView toolbar = findViewById(R.id.photo_album_toolbar);
        toolbar.setToolbarViewListener(this);
        toolbar.setToolbarTitle(Common.isStringValid(albumName) ? albumName : "");

        RecyclerView recyclerView = findViewById(R.id.photo_album_recycler_view);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets items move between columns when gaps open, and with invalidateSpanAssignments on
        // each scroll the two columns are rebalanced as photos of different heights load.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 6, 6, 0, 2));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // In this activity only onPhotoClicked adds a back-stack entry, so a non-zero
                // count means the gallery fragment is open and grid scrolling and loading events
                // are ignored.
                if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.onScrolled(recyclerView, dx, dy);

                    staggeredGridLayoutManager.invalidateSpanAssignments();

                    // canScrollVertically(1) is false once the bottom of the list is reached.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (loaded && !viewModel.isLoading().getValue()) {
                            loadPhotos(true);
                        }

                        loaded = true;
                    }
                }
            }
        });

        progressBar = findViewById(R.id.photo_album_progress);

        // Each new photo list is passed to the adapter together with the view model's current
        // cookies string.
        viewModel.getPhotos().observe(this, photos -> adapter.refresh(photos, viewModel.getCookies()));

        viewModel.isLoading().observe(this, isLoading -> {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (isLoading) {
                    if (!paging) {
                        startProgress("Loading photos...");
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    endProgress();

                    progressBar.setVisibility(View.GONE);

                    // Checked each time loading ends, paging included, but the dialog opens only
                    // when the whole photo list is empty.
                    if (viewModel.getPhotos().getValue().size() == 0) {
                        String title;
                        String message;

                        if (isFavoriteAlbum) {
                            title = "No Liked Photos Found";
                            message = "You have not liked any photos yet. Come back here once you have to see them!";
                        } else {
                            title = "Empty Album";
                            message = "No photos have been uploaded to this album yet. Please check back later.";
                        }

                        PhotoGalleryAlbumActivity self = this;

                        // The first button opens the album list through LauncherFactory; the
                        // second closes this activity.
                        Common.showAlertDialog(this, title, message, "View Albums", "Go Back", () -> {
                            LauncherFactory.CreateLauncher(this, null, true, "Photo Albums", "", "photogallery", null).run();
                        }, () -> {
                            self.finish();
                        }, null);
                    }
                }

            }
        });
    }

    /**
     * viewModel.loadPhotos takes no arguments, so the paging flag only decides which indicator the
     * next loading-true event shows.
     */
    private void loadPhotos(boolean paging) {
        this.paging = paging;

        viewModel.loadPhotos();
    }

    // ToolbarViewListener Override Methods

    @Override
    public void leftOptionClicked() {
        super.onBackPressed(); // This trigger when the back button was clicked;
    }

    @Override
    public void rightOptionClicked() {
    }

    // PhotoGalleryAlbumPhotosListener Override

    @Override
    public void onPhotoClicked(PhotoGalleryAlbumPhoto photo, String cookies, int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The position indexes the view model's photo list, which the fragment reads directly; the
        // total count from the Intent lets it ask for more when swiped one past the last loaded
        // photo.
        PhotoGalleryAlbumGalleryFragment galleryFragment = PhotoGalleryAlbumGalleryFragment.newInstance(position, albumPhotoTotalCount);

        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit, R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.replace(R.id.photo_album_photos_fragment_container, galleryFragment);
        // The back-stack entry is what the scroll listener and loading observer check to stand
        // down while the gallery is open, and Back pops it to return to the grid.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // PhotoGalleryAlbumGalleryFragmentListener Override

    @Override
    public void showProgressDialog(String message) {
        startProgress(message);
    }

    @Override
    public void dismissProgressDialog() {
        endProgress();
    }

    /**
     * Read by the gallery fragment to decide whether photos unliked there should be handed to the
     * view model when it detaches.
     */
    @Override
    public boolean isFavoriteAlbum() {
        return isFavoriteAlbum;
    }
}
