/*
 * Checks the ui package: toolbar setup and colouring in BaseActivity and BaseFragment, the
 * signed-in user lookup, link taps, web view scroll reports and switchable list scrolling.
 * Activities come from create, which runs the whole lifecycle, so views and the support action bar
 * exist before any call. The layout container_qrscanner supplies a toolbar as the root's first
 * child, and a bare FrameLayout is used where no toolbar should be found. In that case the setup
 * methods return null.
 */
package com.mellavo.eesylib;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.ui.BaseFragment;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.ui.ObservableWebView;
import com.mellavo.eesylib.ui.TextViewLinkHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

    /**
     * Assumes the background is a ColorDrawable; any other background throws ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static <T extends AppCompatActivity> T create(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void baseActivityToolbar() {
        BaseActivity activity = create(BaseActivity.class);
        // callers color the toolbar before the layout is set: the color waits for the toolbar
        activity.setToolbarColor(Color.RED);
        // A layout with no toolbar makes setupActionBar return null rather than throw.
        activity.setContentView(new FrameLayout(activity));
        assertNull(activity.setupActionBar(true, "none"));

        activity.setContentView(R.layout.container_qrscanner);
        Toolbar toolbar = activity.setupActionBar(true, "Scan");
        assertEquals(Color.RED, color(toolbar));
        assertEquals("Scan", toolbar.getTitle());
        // Passing true shows the up arrow.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A single space is kept as it is rather than treated as empty.
        activity.setToolbarTitle(" ");
        assertEquals(" ", toolbar.getTitle());
        // Once the toolbar exists, a colour change reaches it at once.
        activity.setToolbarColor(Color.BLUE);
        assertEquals(Color.BLUE, color(toolbar));
    }

    @Test
    public void baseActivityKnowsTheSignedInUser() {
        BaseActivity activity = create(BaseActivity.class);
        // Account creation completes asynchronously; idling the main looper lets the sign-in
        // finish before the uid is compared.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("toolbar@example.org", "secret1");
        ShadowLooper.idleMainLooper();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), activity.getFirebaseUserId());
        FirebaseAuth.getInstance().signOut();
        // After sign-out there is no current user, and the lookup gives null.
        assertNull(activity.getFirebaseUserId());
    }

    @Test
    public void baseFragmentToolbars() {
        AppCompatActivity host = create(AppCompatActivity.class);
        BaseFragment fragment = new BaseFragment();
        // commitNow attaches the fragment synchronously, so it has its host activity before the
        // setup calls. It is added by tag only, with no view of its own.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "tab").commitNow();
        View root = LayoutInflater.from(host).inflate(R.layout.container_qrscanner, null);
        host.setContentView(root);

        // custom: the title sits in a custom view
        Toolbar toolbar = fragment.setupCustomActionBar(root, Color.GREEN, false, "Schedule");
        ActionBar bar = host.getSupportActionBar();
        assertSame(toolbar, ((ViewGroup) root).getChildAt(0));
        assertEquals(Color.GREEN, color(toolbar));
        assertEquals("Schedule", ((TextView) bar.getCustomView()).getText().toString());
        // The mask keeps only the three flags in question; custom mode shows the custom view, with
        // no title and no up arrow because false was passed.
        assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, bar.getDisplayOptions()
                & (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP));

        // plain: the title is the action bar's, with the back arrow
        fragment.setupActionBar(root, Color.RED, true, "Venue map");
        bar = host.getSupportActionBar();
        assertEquals(Color.RED, color(toolbar));
        assertEquals("Venue map", toolbar.getTitle());
        assertEquals(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions()
                & (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP));

        // A view without a toolbar yields null.
        assertNull(fragment.setupActionBar(new FrameLayout(host), Color.RED, true, "none"));
    }

    @Test
    public void linksScrollAndListScrolling() {
        AppCompatActivity host = create(AppCompatActivity.class);
        // a tapped link goes to the listener instead of a browser
        final String[] clicked = new String[1];
        SpannableString text = new SpannableString("terms");
        text.setSpan(new URLSpan("https://example.org/terms"), 0, text.length(), 0);
        TextView textView = new TextView(host);
        textView.setText(text);
        // The movement method intercepts link taps and passes the URL to the listener.
        textView.setMovementMethod(new TextViewLinkHandler(link -> clicked[0] = link));
        host.setContentView(textView);
        // Idling lets layout run, so the touch coordinates below map onto the text.
        ShadowLooper.idleMainLooper();
        textView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        // A down and an up at the same point (2,2), over the first character, make the tap on the
        // linked span.
        textView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
        assertEquals("https://example.org/terms", clicked[0]);

        final int[] scrolled = new int[2];
        ObservableWebView webView = new ObservableWebView(host);
        webView.setOnScrollChangedCallback((x, y) -> { scrolled[0] = x; scrolled[1] = y; });
        // scrollTo triggers onScrollChanged synchronously, and the callback receives the new
        // offsets 3 and 80.
        webView.scrollTo(3, 80);
        assertArrayEquals(new int[] {3, 80}, scrolled);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(host);
        assertTrue(layoutManager.canScrollVertically());
        // Scrolling is on by default, and setScrollEnabled(false) makes canScrollVertically report
        // false.
        layoutManager.setScrollEnabled(false);
        assertFalse(layoutManager.canScrollVertically());
    }
}
