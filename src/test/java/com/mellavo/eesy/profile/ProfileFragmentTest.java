/*
 * Checks which pages the home screen's profile tab shows. With features/profSettings present, the
 * tabs follow each feature's status flag, and changes to those flags appear while the tab is on
 * screen. When only My Info is enabled, the TabLayout is hidden and QrProfileFragment2 sits alone
 * in main_container. When profSettings is removed, the flags stored in the default
 * SharedPreferences choose the tabs.
 */
package com.mellavo.eesy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.analytics.AnalyticsFragment;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.material.MaterialFragment;
import com.mellavo.eesy.util.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The home screen's profile tab: its pages follow features/profSettings, or the stored Remote Config flags. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    static {
        // Set before any test in the class runs, so the database starts from the sample tree.
        System.setProperty("firebase.database.seed", ProfileTab.SEED);
    }

    private static List<String> tabs(MainActivity main) {
        TabLayout tabLayout = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // A hidden TabLayout counts as no tabs, so an empty list means the single-page layout.
        if (tabLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
            }
        }
        return titles;
    }

    private static void setStatus(String feature, boolean status) {
        // Writes under the sample event ABC123, the event stored by ProfileTab.signIn, then idles
        // so the tab can react.
        FirebaseDatabase.getInstance().getReference("GANAPP/ABC123/features/profSettings/" + feature + "/status").setValue(status);
        TestData.idle();
    }

    @Test
    public void tabsAreTheEnabledProfileFeatures() {
        ProfileTab.signIn();
        MainActivity main = ProfileTab.open().get();
        assertEquals(List.of("My Info", "My Schedule"), tabs(main));

        // the organiser enables materials and analytics while the tab is shown
        setStatus("materials", true);
        setStatus("analytics", true);
        assertEquals(List.of("My Info", "My Schedule", "Materials", "Analytics"), tabs(main));
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Moving to the last page lets the pager create the later pages, so both fragments can be
        // found among the children.
        pager.setCurrentItem(3);
        TestData.idle();
        assertNotNull(ProfileTab.page(main, MaterialFragment.class));
        assertNotNull(ProfileTab.page(main, AnalyticsFragment.class));
    }

    @Test
    public void myInfoAloneIsShownWithoutTabs() {
        ProfileTab.signIn();
        // Disabled before the tab opens, leaving My Info as the only enabled page.
        setStatus("mySched", false);
        MainActivity main = ProfileTab.open().get();

        assertTrue(tabs(main).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_container).getVisibility());
        assertTrue(ProfileTab.fragment(main).getChildFragmentManager().findFragmentById(R.id.main_container) instanceof QrProfileFragment2);
    }

    @Test
    public void withoutProfileFeaturesTheStoredFlagsChooseTheTabs() {
        ProfileTab.signIn();
        // With profSettings removed, the tabs come from the stored preference flags.
        FirebaseDatabase.getInstance().getReference("GANAPP/ABC123/features/profSettings").setValue(null);
        // what PreferencesWrapper.saveConfig stores from Remote Config at sign-in
        PreferencesWrapper.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_profile_materials", false).commit();
        MainActivity main = ProfileTab.open().get();

        assertEquals(List.of("My Info", "My Schedule"), tabs(main));
    }
}
