/*
 * Robolectric tests for a pager adapter that builds one image page per drawable resource, and for
 * an auto-complete adapter that takes its filter results from a listener.
 */
package com.belrifen.dev.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.belrifen.dev.R;
import com.belrifen.dev.views.ImageViewWrapper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void basePagerAdapterShowsOneImagePagePerResource()
    {
        int[] images = {android.R.drawable.ic_dialog_info, android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_delete};
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new BasePagerAdapter(activity, images));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
        // ViewPager keeps the shown page and its neighbour, so with page 0 current only 2 of the 3
        // pages are attached.
        assertEquals(2, pager.getChildCount());
        RelativeLayout first = (RelativeLayout) pager.getChildAt(0);
        assertEquals(android.R.drawable.ic_dialog_info, shadowOf(((ImageViewWrapper) first.findViewById(R.id.pager_item_iv)).getDrawable()).getCreatedFromResId());
        // moving to the last page drops the first one
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // From page 2 the kept pages are 1 and 2. Page 0's view is detached, which the null parent
        // check confirms.
        assertEquals(2, pager.getChildCount());
        assertNull(first.getParent());
    }

    @Test
    public void autoCompleteAdapterFiltersThroughItsListener() throws Exception
    {
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(activity, android.R.layout.simple_list_item_1,
                constraint -> new ArrayList<>(Arrays.asList("Ann", "Anna", "Bob").subList(0, constraint.startsWith("An") ? 2 : 0)));
        int[] count = {-1};
        adapter.getFilter().filter("An", c -> count[0] = c);
        // Filtering runs off the main thread and publishes through the main looper. The loop idles
        // the looper in 20 ms steps until a count arrives, for about 2 seconds at most.
        for (int i = 0; i < 100 && count[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, adapter.getCount());
        assertEquals("Anna", adapter.getItem(1));
        // Position 5 is past the two results, and the adapter returns an empty string rather than
        // throwing.
        assertEquals("", adapter.getItem(5));
    }
}
