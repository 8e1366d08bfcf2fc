/*
 * Robolectric tests that drive the photo feed screen and the photo screen against a local
 * WebServer serving an RSS feed and three PNG photos. setUp builds the photos for each test, each
 * a square of a different width, so the width of a decoded bitmap tells which photo a cell or
 * screen shows. Each test first serves what it needs, then opens screens through openFeed and
 * openPhoto and acts through select as a menu tap would. With frames paused, every wait goes
 * through await, which moves the host's clock forward until a condition holds. tearDown stops the
 * server after each test.
 */
package com.mivorio.dev86290.app230516;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The photo feed Flickr2961 and the photo screen RSSPhotoContentActivity it opens,
 * with the feed and its photos served by WebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    /**
     * Base URL for every photo the feed names; its path matches the /photos/ paths that
     * serveFeedAndPhotos serves.
     */
    private static final String PHOTOS = "http://photos.example.com/photos/";
    /** Photo sizes, one per item, so each cell's bitmap tells which photo it shows. */
    private static final int[] SIZES = { 10, 12, 14 };

    /**
     * Moves the main looper's clock forward for await and select.
     */
    private AndroidHost host;
    private WebServer web;
    /**
     * PNG bytes per item, filled in setUp before any feed is served, because serveFeed writes
     * photos[0].length into the first enclosure.
     */
    private final byte[][] photos = new byte[SIZES.length][];

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        web = new WebServer();
        // For example, i = 1 gives a 12 by 12 PNG whose red channel is 120, so each photo's bytes
        // and width differ from the others.
        for (int i = 0; i < SIZES.length; i++) photos[i] = png(SIZES[i]);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * One cell per item in 4 columns, each with its item's photo, whether the feed names it
     * by enclosure, media:content or media:thumbnail; the channel's own title is no entry.
     */
    @Test
    public void showsAFourColumnGridOfTheFeedsPhotos() {
        serveFeedAndPhotos();
        Flickr2961 feed = openFeed();

        // The column count is checked before any wait because it comes from the layout, while the
        // adapter is already set once openFeed returns.
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        assertEquals(4, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        // Cells can exist before their photos decode; photoWidth returns 0 until a bitmap is set,
        // so the wait goes on until all three cells show one.
        await(() -> grid.getChildCount() == 3 && photoWidth(grid, 0) > 0 && photoWidth(grid, 1) > 0 && photoWidth(grid, 2) > 0);
        for (int i = 0; i < 3; i++) {
            // Item 2 names thumb2.png, which is never served, and photo2.png by media:content, so
            // a width of 12 shows the media:content URL was the one used.
            assertEquals(SIZES[i], photoWidth(grid, i));
            assertEquals("Photo " + (i + 1), ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
    }

    /** Tapping a cell opens the photo screen with that photo, its title, date and text. */
    @Test
    public void tappingACellOpensItsPhotoAndText() {
        serveFeedAndPhotos();
        RSSPhotoContentActivity photo = openPhoto(openFeed(), 1);

        // Width 12 is SIZES[1], the photo of the second item, so the screen loaded the photo of
        // the cell that was tapped.
        assertEquals(SIZES[1], ((BitmapDrawable) photoView(photo).getDrawable()).getBitmap().getWidth());
        assertEquals("Photo 2", text(photo, R.id.title));
        assertEquals("Tue, 10 Nov 2026 08:00:00 GMT", text(photo, R.id.date));
        // The feed gives this description as escaped HTML, so this checks that it is shown as
        // plain text without tags; trim allows for trailing whitespace left by the HTML.
        assertEquals("The second photo.", text(photo, R.id.description).trim());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.scrollview).getVisibility());
    }

    /** Set as wallpaper hands the photo to WallpaperManager and says so. */
    @Test
    public void setAsWallpaperSetsThePhoto() {
        serveFeedAndPhotos();
        RSSPhotoContentActivity photo = openPhoto(openFeed(), 0);

        // The toast is awaited rather than checked at once because setting the wallpaper does not
        // finish inside the menu call.
        select(photo, R.id.set_wallpaper);
        await(() -> "Wallpaper set.".equals(ShadowToast.getTextOfLatestToast()));
        // Reads what the shadow WallpaperManager holds for the system flag; width 10 is SIZES[0],
        // the tapped photo.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(photo)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(SIZES[0], wallpaper.getWidth());
    }

    /** Download writes the photo file, as served, into Pictures under its URL's name. */
    @Test
    public void downloadWritesThePhotoFile() throws Exception {
        serveFeedAndPhotos();
        RSSPhotoContentActivity photo = openPhoto(openFeed(), 2);

        select(photo, R.id.download);
        // The file name is the last segment of the third item's URL, photo3.png, placed in the
        // public Pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo3.png");
        await(() -> ("Photo saved to " + file.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        // Compares bytes, not bitmaps, so the file must be written exactly as served and not
        // encoded again.
        assertArrayEquals(photos[2], Files.readAllBytes(file.toPath()));
    }

    /**
     * Error path: a photo that is not found is no crash in the grid, and its screen says
     * so and refuses to save or set it.
     */
    @Test
    public void aPhotoThatFailsToLoadShowsAnError() {
        serveFeedAndPhotos();
        // Serving the feed a second time replaces /feed.rss, so item 3 now names missing.png, a
        // path that is never served, while the other photos still load.
        serveFeed("missing.png");
        RSSPhotoContentActivity photo = openPhoto(openFeed(), 2);
        // openPhoto has already waited for this toast, so it can be read without waiting again.
        assertEquals("Could not load the photo.", ShadowToast.getTextOfLatestToast());
        assertNull(photoView(photo).getDrawable());
        assertEquals("Photo 3", text(photo, R.id.title));
        // Both menu actions must stay visible and answer with the same toast when there is no
        // drawable, and the wallpaper must stay unset.
        select(photo, R.id.download);
        assertEquals("The photo has not loaded yet.", ShadowToast.getTextOfLatestToast());
        select(photo, R.id.set_wallpaper);
        assertEquals("The photo has not loaded yet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(WallpaperManager.getInstance(photo)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /**
     * Error path: a feed that is not found, then one cut off, shows an error
     * and no grid; refresh from the menu then loads the feed once it is served.
     */
    @Test
    public void aFeedThatFailsToLoadShowsAnError() {
        // Nothing is served yet, so the first load gets a not-found reply and openFeed returns on
        // its error toast.
        Flickr2961 feed = openFeed();
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        assertEquals("Could not load the photo feed.", ShadowToast.getTextOfLatestToast());
        assertNull(grid.getAdapter());

        // Clears the last toast, so the wait below can only end on a toast from the refresh and
        // not on the one shown before.
        ShadowToast.reset();
        // An RSS document cut off inside an item must fail to parse and leave the grid without an
        // adapter.
        web.serve("/feed.rss", "application/rss+xml", "<rss><channel><item><title>broken".getBytes());
        select(feed, R.id.refresh);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the photo feed.", ShadowToast.getTextOfLatestToast());
        assertNull(grid.getAdapter());

        // Replaces the broken feed with the full one, so the next refresh sets an adapter with all
        // three items.
        serveFeedAndPhotos();
        select(feed, R.id.refresh);
        await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
    }

    // ---- the user's side

    private void serveFeedAndPhotos() {
        // Item 3 names photo3.png here, which is served below as photos[2].
        serveFeed("photo3.png");
        // Serves photos[i] at photo(i + 1).png, matching the names the feed builds from PHOTOS.
        for (int i = 0; i < photos.length; i++) web.serve("/photos/photo" + (i + 1) + ".png", "image/png", photos[i]);
    }

    /** The feed of three photos, the third named by media:thumbnail only, as thirdPhoto. */
    private void serveFeed(String thirdPhoto) {
        // The channel's own title, link and description come before the first item; the first test
        // checks that they do not become a cell.
        String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>\n"
                + "<title>Example photos</title><link>http://photos.example.com/</link>\n"
                + "<description>All the photos.</description>\n"
                + "<item><title>Photo 1</title><link>http://photos.example.com/1</link>\n"
                + "<description>The first photo.</description><pubDate>Mon, 09 Nov 2026 08:00:00 GMT</pubDate>\n"
                + "<enclosure url=\"" + PHOTOS + "photo1.png\" type=\"image/png\" length=\"" + photos[0].length + "\"/></item>\n"
                + "<item><title>Photo 2</title><link>http://photos.example.com/2</link>\n"
                + "<description>&lt;p&gt;The &lt;b&gt;second&lt;/b&gt; photo.&lt;/p&gt;</description>"
                + "<pubDate>Tue, 10 Nov 2026 08:00:00 GMT</pubDate>\n"
                + "<media:thumbnail url=\"" + PHOTOS + "thumb2.png\"/>"
                + "<media:content url=\"" + PHOTOS + "photo2.png\" medium=\"image\"/></item>\n"
                + "<item><title>Photo 3</title><link>http://photos.example.com/3</link>\n"
                + "<description>The third photo.</description><pubDate>Wed, 11 Nov 2026 08:00:00 GMT</pubDate>\n"
                + "<media:thumbnail url=\"" + PHOTOS + thirdPhoto + "\"/></item>\n"
                + "</channel></rss>\n";
        // Served as application/rss+xml; the bytes use the platform charset, and the text is plain
        // ASCII.
        web.serve("/feed.rss", "application/rss+xml", feed.getBytes());
    }

    /** The feed screen as its menu entry starts it, once its first load has ended. */
    private Flickr2961 openFeed() {
        // Frames wait for the clock (host.advance): Flickr2961's first-commit layout listener set
        // the grid's adapter on every pass, which asks for another pass, and with frames run at
        // once setup() never returned; paused, that fault fails the test instead of hanging it.
        ShadowChoreographer.setPaused(true);
        // setup runs the activity through create, start, resume and visible; its load continues
        // afterwards, so the grid is polled below.
        Flickr2961 feed = Robolectric.buildActivity(Flickr2961.class).setup().get();
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        // Ends on either outcome, an adapter or an error toast, so both the success tests and the
        // error tests can use this method.
        await(() -> grid.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
        return feed;
    }

    /** Taps the cell and starts the photo screen with the intent the feed sends, once its photo is shown. */
    private RSSPhotoContentActivity openPhoto(Flickr2961 feed, int position) {
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        await(() -> grid.getChildCount() > position);
        // The item id is taken from the adapter so the click matches what a real tap on that cell
        // reports.
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        // Robolectric records started activities instead of launching them, so the intent is read
        // back and the photo screen is built from it below.
        Intent sent = shadowOf(feed).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), sent.getComponent().getClassName());
        // Building from the sent intent carries over every extra the feed put in, which is what
        // the photo screen then reads.
        RSSPhotoContentActivity photo = Robolectric.buildActivity(RSSPhotoContentActivity.class, sent).setup().get();
        // Returns once the photo is shown or an error toast has appeared, which the missing-photo
        // test needs.
        await(() -> photoView(photo).getDrawable() != null || ShadowToast.getTextOfLatestToast() != null);
        return photo;
    }

    /**
     * Waits (10 s at most) for condition while the main looper's clock moves on: with frames
     * paused, a pending layout holds back the replies of AsyncTasks and Volley until the next frame.
     */
    private void await(BooleanSupplier condition) {
        // The ten-second limit is real time, not looper time; every round moves the clock 20 ms
        // and then sleeps 5 ms so background threads can post their replies.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.advance(20);
            AndroidHost.pause(5);
        }
        // The condition is checked once more, so a condition met just as the time runs out still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Selects a visible options item, as a tap does, once a frame has prepared the menu. */
    private void select(Activity a, int id) {
        // The first call lets the activity build or invalidate its menu; the 50 ms advance runs
        // the frame that prepares it, and the second call reads it as prepared.
        StartApp.optionsMenu(a);
        host.advance(50);
        Menu menu = StartApp.optionsMenu(a);
        // The failure message names the item by its resource entry name, so a hidden item shows
        // which action was not offered.
        assertTrue("not shown: " + a.getResources().getResourceEntryName(id), menu.findItem(id).isVisible());
        // Runs the item as a tap on it would, through the menu that the activity prepared.
        menu.performIdentifierAction(id, 0);
    }

    private static ImageView photoView(Activity a) {
        return (ImageView) a.findViewById(R.id.photo);
    }

    /**
     * Returns 0 while a cell has no bitmap drawable yet, so await can poll this until the photo is
     * set.
     */
    private static int photoWidth(GridView grid, int position) {
        Drawable d = ((ImageView) grid.getChildAt(position).findViewById(R.id.photo)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static byte[] png(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The red channel is size times 10, so the three sizes give 100, 120 and 140, all within 0
        // to 255.
        bitmap.eraseColor(Color.rgb(size * 10, 80, 160));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is passed, but PNG is lossless, so decoding gives back the same width and
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
