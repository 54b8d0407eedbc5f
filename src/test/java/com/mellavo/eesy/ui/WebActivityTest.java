/*
 * Opens WebActivity from three Info entries and from a link in the sign-up notice, then checks
 * each page's action bar title and the last URL its WebView loaded. The second test changes the
 * event's address properties before the home screen opens, to show a missing feedback address and
 * an empty policy address. assertPage holds the shared check, and tapLink hands a link straight to
 * the text's link handler.
 */
package com.mellavo.eesy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.authentication.RegisterActivity;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.info.InfoRun;
import com.mellavo.eesylib.ui.TextViewLinkHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Web pages for feedback, privacy policy and terms, with their titles. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Rule
    public InfoRun run = new InfoRun();

    @Test
    public void infoAndRegisterOpenTheirPagesUnderTheirTitles() throws Exception {
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);
        // Each address is the one the joined event's properties supply; the second test changes
        // those properties and gets different pages.
        assertPage(InfoRun.open(home, "Event feedback", WebActivity.class), "Event feedback", "https://forms.example/feedback");
        assertPage(InfoRun.open(home, "Privacy policy", WebActivity.class), "Privacy policy", "https://event.example/privacy");
        assertPage(InfoRun.open(home, "Terms of use", WebActivity.class), "Terms of use", "https://event.example/terms");

        // the links of the sign-up notice
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Index 1 is the second link in the notice, which opens the Terms of Service page; an
        // index past the last link throws ArrayIndexOutOfBoundsException in tapLink.
        tapLink(register.findViewById(R.id.tv_login_notice), 1);
        assertPage(EventRun.follow(register, WebActivity.class).get(), "Terms of Service", "https://example.com/terms");
    }

    @Test
    public void eventWithoutAddressesHasNoFeedbackAndTheDefaultPolicy() throws Exception {
        run.join();
        // Both properties change before home opens, so the Info screen is built on them:
        // feedbackUrl removed and privacyPolicyUrl empty.
        EventRun.content().child("properties/feedbackUrl").setValue(null);
        EventRun.content().child("properties/privacyPolicyUrl").setValue("");
        MainActivity home = InfoRun.home(R.id.main_info);

        // With no feedback address the tap starts no activity and shows a toast instead.
        assertNull(InfoRun.tap(home, "Event feedback"));
        assertEquals("No feedback form available", ShadowToast.getTextOfLatestToast());
        // An empty policy address falls back to the app's own privacy_policy string.
        assertPage(InfoRun.open(home, "Privacy policy", WebActivity.class), "Privacy policy", home.getString(R.string.privacy_policy));
    }

    private static void assertPage(WebActivity page, String title, String url) {
        assertEquals(title, page.getSupportActionBar().getTitle());
        // The shadow of the page's WebView records the last URL handed to it.
        assertEquals(url, shadowOf((WebView) page.webView).getLastLoadedUrl());
    }

    /**
     * Hands the n-th link of a text to its link handler as a tap on it does (Robolectric's text
     * layout does not place a tap on a link).
     */
    private static void tapLink(TextView text, int n) throws Exception {
        Spanned spanned = (Spanned) text.getText();
        // getSpans collects every URLSpan over the whole text, and n picks one of them.
        String link = spanned.getSpans(0, spanned.length(), URLSpan.class)[n].getURL();
        // getDeclaredField with setAccessible reads the field even if it is not public; renaming
        // it in TextViewLinkHandler makes this lookup throw NoSuchFieldException.
        Field listener = TextViewLinkHandler.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((TextViewLinkHandler.OnMovementListener) listener.get(text.getMovementMethod())).onClick(link);
    }
}
