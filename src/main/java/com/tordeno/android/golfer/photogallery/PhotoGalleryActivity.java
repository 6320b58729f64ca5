/*
 * Shows photo albums in a two-column grid, loaded from the server through a Retrofit call that is
 * optionally filtered by a tags string from the launching Intent, which also supplies the toolbar
 * title. onCreate reads those extras, builds an empty adapter, wires the views in setupUI and then
 * starts the first load; pull-to-refresh reruns the same load. A response either fills the adapter
 * with albums and their cookies string or clears it and shows the empty text. Tapping an album
 * opens PhotoGalleryAlbumActivity with the album's id, name and photo count as extras.
 */
package com.tordeno.android.golfer.photogallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.photogallery.adapters.PhotoGalleryAdapter;
import com.tordeno.android.golfer.photogallery.models.PhotoAlbum;
import com.tordeno.android.golfer.photogallery.models.PhotoGalleryResponse;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoGalleryActivity extends ProgressDialogActivity implements PhotoGalleryAdapter.PhotoGalleryListener, ToolbarView.ToolbarViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Column count, shared by the grid layout manager and the spacing decoration so both agree on
     * how many columns there are.
     */
    private static final int GRID_SPAN = 2;

    /**
     * Intent extra keys read in onCreate; callers set them to choose the toolbar title and the tag
     * filter.
     */
    public static final String TITLE_KEY = "title";
    public static final String TAGS_KEY = "tags";

    private PhotoGalleryAdapter adapter;
    private CustomTextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private String title;
    private String tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_gallery);

        title = getIntent().getStringExtra(TITLE_KEY);
        tags = getIntent().getStringExtra(TAGS_KEY);

        // Starts with no albums and an empty cookies string; it must exist before setupUI attaches
        // it to the RecyclerView.
        adapter = new PhotoGalleryAdapter(new ArrayList<>(), "", this);

        setupUI();

        loadPhotoAlbums();
    }

    private void setupUI() {
        ToolbarView toolbar = findViewById(R.id.photo_gallery_toolbar);
        toolbar.setToolbarViewListener(this);
        toolbar.setToolbarTitle(title);

        swipeRefreshLayout = findViewById(R.id.photo_gallery_swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(ApplicationPS.sharedInstance.getMenuSectionColor());
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = findViewById(R.id.photo_gallery_album_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_SPAN));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 30, 30, 0, GRID_SPAN));

        emptyTextView = findViewById(R.id.photo_gallery_empty_text);
        // Hidden until a load ends with no albums or fails.
        emptyTextView.setVisibility(View.GONE);
    }

    private void loadPhotoAlbums() {
        showLoadingIndicators(true);

        // A null or blank tags extra is sent as null rather than as an empty string; the third
        // argument is true on every call.
        Common.getRetrofit(this)
            .create(PhotoGalleryService.class)
            .getPhotoAlbums(Common.getClientID(this), Common.isStringValid(tags) ? tags : null, true)
            .enqueue(new Callback<PhotoGalleryResponse>() {
                @Override
                public void onResponse(Call<PhotoGalleryResponse> call, Response<PhotoGalleryResponse> response) {
                    showLoadingIndicators(false);

                    // A null body, null album list or empty list all show the empty text, and the
                    // adapter is cleared of any albums it already holds.
                    if(response.body() != null && response.body().albums != null && response.body().albums.size() > 0) {
                        emptyTextView.setVisibility(View.GONE);

                        adapter.refresh(response.body().albums, response.body().cookies);
                    } else {
                        emptyTextView.setVisibility(View.VISIBLE);

                        adapter.refresh(new ArrayList<>(), "");
                    }
                }

                @Override
                public void onFailure(Call<PhotoGalleryResponse> call, Throwable t) {
                    showLoadingIndicators(false);

                    // Unlike the empty-response branch, the adapter is not refreshed here, so
                    // albums from an earlier load stay in it.
                    emptyTextView.setVisibility(View.VISIBLE);

                    Toast.makeText(PhotoGalleryActivity.this, "Sorry, albums could not be loaded at this time", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * A swipe refresh already shows the layout's own spinner, so the progress dialog is started
     * only for loads not begun by a swipe; hiding ends the dialog and stops the spinner in both
     * cases.
     */
    private void showLoadingIndicators(boolean show) {
        if(show) {
            if(!swipeRefreshLayout.isRefreshing()) {
                startProgress("Loading albums");
            }
        } else {
            endProgress();

            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // PhotoGalleryAdapter Overrides

    @Override
    public void onAlbumClicked(PhotoAlbum album) {
        // The receiving activity reads the id and photo count with getIntExtra, so they must be
        // put as ints or it falls back to 0, and an id of 0 makes it treat the album as the
        // liked-photos album.
        Intent intent = new Intent(this, PhotoGalleryAlbumActivity.class);
        intent.putExtra(PhotoGalleryAlbumActivity.ALBUM_ID_KEY, album.id);
        intent.putExtra(PhotoGalleryAlbumActivity.ALBUM_NAME_KEY, album.name);
        intent.putExtra(PhotoGalleryAlbumActivity.ALBUM_PHOTO_COUNT_KEY, album.photoCount);
        startActivity(intent);
    }

    // ToolbarView Overrides

    @Override
    public void leftOptionClicked() {
        super.onBackPressed(); // This trigger when the back button was clicked;
    }

    @Override
    public void rightOptionClicked() {
    }

    // SwipeRefreshLayout Override Methods

    @Override
    public void onRefresh() {
        // The swipe layout is already refreshing when this runs, so loadPhotoAlbums skips the
        // progress dialog.
        loadPhotoAlbums();
    }
}
