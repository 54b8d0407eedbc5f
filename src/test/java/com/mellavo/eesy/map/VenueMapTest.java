/*
 * Drives the venue map screens under Robolectric after joining event data through the InfoRun
 * rule. It covers the map tab of MainActivity with its venue spinner, MapActivity opened from a
 * session's room, and a venue that has no image. Images are written to the cache directory before
 * a screen opens, so the map shows them without a download. Each test then reads the PhotoView
 * bitmap's width to tell which image was loaded.
 */
package com.mellavo.eesy.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.data.model.Venue;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.info.InfoRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/** The venue map in the map tab and, for a session's room, MapActivity. */
@RunWith(RobolectricTestRunner.class)
public class VenueMapTest {

    @Rule
    public InfoRun run = new InfoRun();

    @Test
    public void mapTabPicksAVenueZoomsItsImageAndAsksForDirections() throws Exception {
        // Joins the event through the rule before any screen is built, as every test here does.
        run.join();
        // Each test caches an image with its own width (7 here, 9 in the session test), so the
        // width assertion identifies which cached file the PhotoView shows.
        cacheImage("roomB.png", 7, 5);
        MainActivity home = InfoRun.home(R.id.main_maps);

        Spinner venues = home.findViewById(R.id.sp_venue);
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_spinner).getVisibility());
        // Two venues are listed with Room B at index 1, so selecting index 1 switches away from
        // the first venue.
        assertEquals(2, venues.getAdapter().getCount());
        assertEquals("Room B", ((Venue) venues.getAdapter().getItem(1)).name);
        venues.setSelection(1);
        // The selection listener and the image load finish asynchronously; settling first lets the
        // drawable be read after they are done.
        EventRun.settle();
        PhotoView map = home.findViewById(R.id.image_map);
        assertEquals(7, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
        assertTrue(map.canZoom());

        // the system's chooser
        ResolveInfo chooserActivity = new ResolveInfo();
        // Registers a chooser activity for ACTION_CHOOSER, so the chooser intent from the
        // directions button resolves to something and can be captured as the next started
        // activity.
        chooserActivity.activityInfo = new ActivityInfo();
        chooserActivity.activityInfo.packageName = "android";
        chooserActivity.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserActivity);
        home.findViewById(R.id.action_goto_map).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a VIEW intent whose geo URI uses 0,0 coordinates and puts the venue's
        // address, URL-encoded, into the q parameter.
        Intent geo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals(Uri.parse("geo:0,0?q=1%20Main%20St%2C%20City"), geo.getData());
    }

    @Test
    public void sessionRoomOpensItsVenueOnly() throws Exception {
        run.join();
        cacheImage("hallA.png", 9, 4);
        // The extra key is a literal here and must match the key AgendaDetailActivity reads;
        // "ag01" must be a session in the joined event's agenda.
        Intent session = new Intent(RuntimeEnvironment.getApplication(), AgendaDetailActivity.class).putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "ag01");
        AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class, session).setup().get();
        EventRun.settle();
        detail.findViewById(R.id.tv_room).performClick();

        // follow takes the activity the room tap started and builds it, so MapActivity gets the
        // intent the detail screen sent.
        MapActivity map = EventRun.follow(detail, MapActivity.class).get();

        assertEquals("Hall A", ((TextView) map.findViewById(R.id.tv_single_venue)).getText().toString());
        assertTrue(map.findViewById(R.id.tv_single_venue).isShown());
        // Opened for one room, the map shows only that venue's name and hides the directions
        // action.
        assertEquals(View.GONE, map.findViewById(R.id.action_goto_map).getVisibility());
        assertEquals(9, ((BitmapDrawable) ((PhotoView) map.findViewById(R.id.image_map)).getDrawable()).getBitmap().getWidth());
        assertEquals("Venue Map", map.getSupportActionBar().getTitle());
    }

    @Test
    public void aVenueWithoutImageShowsItsNameAndThePlaceholder() throws Exception {
        run.join();
        Map<String, Object> venue = new HashMap<>();
        // The venue has only an id and a name, with no image field.
        venue.put("id", "plain");
        venue.put("name", "Plain Hall");
        // Replaces the whole maps node with this one venue, so it is the only venue the tab sees
        // and its name is shown in tv_single_venue.
        EventRun.content().child("maps").setValue(Map.of("plain", venue));
        MainActivity home = InfoRun.home(R.id.main_maps);

        TextView name = home.findViewById(R.id.tv_single_venue);
        assertTrue(name.isShown());
        assertEquals("Plain Hall", name.getText().toString());
        PhotoView map = home.findViewById(R.id.image_map);
        // getCreatedFromResId reports which resource the drawable was built from; the default
        // image resource means no venue image was found.
        assertEquals(R.drawable.ic_image_default, shadowOf(map.getDrawable()).getCreatedFromResId());
    }

    /** Puts an image into the app's image cache, where a finished download leaves it. */
    private static void cacheImage(String name, int width, int height) throws Exception {
        // The file name must be the one the map looks up for the venue's image in getCacheDir(),
        // or the cached image is not found.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank PNG of the given size; only its dimensions are checked later, and PNG
            // is lossless, so the quality argument has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
