/*
 * Drives the photo gallery screens under Robolectric against the club server, which Club.server()
 * puts back to its seed before each test, with the seeded member signed in. Each activity window a
 * test starts is added to Club.WINDOWS so that Club.frame() keeps its pending layouts moving and
 * RecyclerView rows actually appear. Club.await then polls until a screen state or a server change
 * holds. openFirstPhoto goes from an album intent to the full-screen pager, and liked reads the
 * server's likes list directly, so a toggle click is proven to reach the server and not only the
 * button.
 */
package com.tordeno.android.golfer.photogallery;

import static com.tordeno.android.golfer.support.Club.WINDOWS;
import static com.tordeno.android.golfer.support.Club.find;
import static com.tordeno.android.golfer.support.Club.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import clubserver.ClubServer;
import clubserver.Json;

/** Photo albums: the album list, an album's photos, the full-screen pager with likes, the liked-photos album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PhotoGalleryTest {
    /**
     * Taken fresh in setUp from Club.server(), so likes made by one test are gone when the next
     * test starts.
     */
    private ClubServer server;
    private Application app;

    @Before
    public void setUp() {
        // WINDOWS is static and shared by all test classes, so it is cleared here. Otherwise
        // frame() would keep re-laying out decor views of activities from earlier tests.
        WINDOWS.clear();
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        // Stored before any activity is built, so every screen started afterwards finds the seeded
        // member's sign-in in secure preferences.
        Club.signIn(app);
    }

    /**
     * True when the server's photogallery likes array holds an entry whose golferId, as Json.str
     * gives it, is "42" (Club.MEMBER_ID) and whose photoId equals the argument. For example, an
     * entry {golferId "42", photoId 101} makes liked(101) true and liked(103) false.
     */
    private boolean liked(int photoId) {
        for (JsonElement e : server.store().area("photogallery").getAsJsonArray("likes")) {
            JsonObject l = e.getAsJsonObject();
            if ("42".equals(Json.str(l, "golferId")) && l.get("photoId").getAsInt() == photoId) return true;
        }
        return false;
    }

    /** Opens the album as the album list does, and the photo at position 0 full screen. */
    private PhotoGalleryAlbumActivity openFirstPhoto(Intent albumIntent) {
        // setup() takes the activity through create, start and resume, so the grid view exists
        // before the wait below.
        PhotoGalleryAlbumActivity album = Robolectric.buildActivity(PhotoGalleryAlbumActivity.class, albumIntent).setup().get();
        WINDOWS.add(album.getWindow().getDecorView());
        RecyclerView grid = album.findViewById(R.id.photo_album_recycler_view);
        // getChildCount counts rows laid out on screen, not adapter items, so this waits until at
        // least one row has actually been laid out, not just until the data has arrived.
        Club.await(() -> frame() && grid.getChildCount() > 0);
        // Clicking the first row's image opens the pager at position 0 inside the same activity.
        // The favorite toggle appearing in the view tree is how the next line detects that.
        grid.getChildAt(0).findViewById(R.id.photo_album_photo_item_image).performClick();
        Club.await(() -> frame() && album.findViewById(R.id.photo_gallery_album_gallery_favorite_toggle) != null);
        return album;
    }

    @Test
    public void albumOpensItsPhotosAndAPhotoIsLikedOnTheServer() {
        // As LauncherFactory's "photogallery" action starts it.
        Intent intent = new Intent(app, PhotoGalleryActivity.class).putExtra(PhotoGalleryActivity.TITLE_KEY, "Photo Gallery").putExtra(PhotoGalleryActivity.TAGS_KEY, "golf");
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        WINDOWS.add(gallery.getWindow().getDecorView());
        View root = gallery.getWindow().getDecorView();
        // Waits for the album list to show "Member-Guest 2026". The checks that follow read the
        // same tree: the liked album and "Course Renovation" are listed, while "Holiday Gala" is
        // not shown under these extras.
        Club.await(() -> frame() && find(root, "Member-Guest 2026") != null);
        assertNotNull(find(root, "Liked Photos"));
        assertNotNull(find(root, "Course Renovation"));
        assertEquals(null, find(root, "Holiday Gala"));

        ((View) find(root, "Member-Guest 2026").getParent()).findViewById(R.id.photo_album_item_card).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // album activity from that intent itself.
        Intent albumIntent = Shadows.shadowOf(gallery).getNextStartedActivity();
        // Album 1 is opened with a photo count of 5, the same count the grid's adapter reports
        // once the album loads.
        assertEquals(1, albumIntent.getIntExtra(PhotoGalleryAlbumActivity.ALBUM_ID_KEY, -1));
        assertEquals(5, albumIntent.getIntExtra(PhotoGalleryAlbumActivity.ALBUM_PHOTO_COUNT_KEY, -1));

        PhotoGalleryAlbumActivity album = openFirstPhoto(albumIntent);
        assertEquals(5, ((RecyclerView) album.findViewById(R.id.photo_album_recycler_view)).getAdapter().getItemCount());
        assertEquals("Shotgun start on the first tee", ((TextView) album.findViewById(R.id.photo_gallery_album_gallery_photo_description)).getText().toString());
        ToggleButton like = album.findViewById(R.id.photo_gallery_album_gallery_favorite_toggle);
        // The photo starts unliked. After the click, the like is written on the server
        // asynchronously, so the test polls liked(101) instead of asserting at once.
        assertFalse(like.isChecked());
        like.performClick();
        Club.await(() -> frame() && liked(101));
    }

    @Test
    public void likedAlbumDropsAPhotoUnlikedInThePagerAndSurvivesAVisitWithoutChanges() {
        // Album id 0 with the name "Liked Photos" and a count of 1 opens the liked album. Its
        // single photo is 103, which the member has liked in the seed, as the later !liked(103)
        // wait shows.
        Intent intent = new Intent(app, PhotoGalleryAlbumActivity.class).putExtra(PhotoGalleryAlbumActivity.ALBUM_ID_KEY, 0)
                .putExtra(PhotoGalleryAlbumActivity.ALBUM_NAME_KEY, "Liked Photos").putExtra(PhotoGalleryAlbumActivity.ALBUM_PHOTO_COUNT_KEY, 1);
        PhotoGalleryAlbumActivity album = openFirstPhoto(intent);
        RecyclerView grid = album.findViewById(R.id.photo_album_recycler_view);
        // Leaving the pager without touching a like keeps the album as it was.
        album.onBackPressed();
        Club.await(() -> frame() && album.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // No like was touched, so the grid still holds its one photo.
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.getChildAt(0).findViewById(R.id.photo_album_photo_item_image).performClick();
        Club.await(() -> frame() && album.findViewById(R.id.photo_gallery_album_gallery_favorite_toggle) != null);
        ToggleButton like = album.findViewById(R.id.photo_gallery_album_gallery_favorite_toggle);
        assertTrue(like.isChecked());
        like.performClick();
        // Unliking removes the server's like record asynchronously.
        Club.await(() -> frame() && !liked(103));
        album.onBackPressed();
        // Once back on the grid, the album has dropped the unliked photo, so its adapter ends with
        // 0 items.
        Club.await(() -> frame() && grid.getAdapter().getItemCount() == 0);
    }
}
