/*
 * Builds the profile screen's tabs from the profile-features node in the realtime database.
 * onStart registers featuresValueListener and onStop removes it. Each snapshot is turned into a
 * JSONObjectWrapper and passed to applyUI, which decides between a tabbed ViewPager and a single
 * profile view in main_container. The ViewPagerAdapter inner class holds parallel lists of tab
 * fragments and titles that applyUI fills before handing it to the pager. When applyUI reports a
 * successful parse, the raw JSON is also saved to preferences.
 */
package com.mellavo.eesy.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.analytics.AnalyticsFragment;
import com.mellavo.eesy.data.model.Feature;
import com.mellavo.eesy.info.SettingsActivity;
import com.mellavo.eesy.material.MaterialFragment;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.NavigationUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen that shows the enabled profile features as tabs, or a single
 * profile view when only one feature is enabled.
 */
public class ProfileFragment extends FirebaseFragment {
    /**
     * Reference returned by Feature.queryProfSettings in onStart; kept so onStop can detach the
     * same listener from it.
     */
    private DatabaseReference featuresDatabaseReference;
    /**
     * The pager, the tabs and the single-view container are found in onCreateView and switched
     * between VISIBLE and GONE by applyUI, so exactly one layout mode shows at a time.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewGroup containerFrame;


    /**
     * Fires on every change of the features node while the fragment is started, so the tabs are
     * rebuilt each time the remote configuration changes.
     */
    private ValueEventListener featuresValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ProfileFragment.this, "onDataChange features " +
                    "dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
                    + "|dataSnapshotExists:" + (dataSnapshot != null ? (dataSnapshot.exists()) : "NULL")
                    + "***");
            try {
                if (dataSnapshot.exists()) {
                    // The snapshot is converted to JSON so applyUI and the preferences cache work
                    // from the same string form; a conversion failure lands in the JSONException
                    // handler and leaves the current UI as it is.
                    final JSONObject jsonObject = EESYJsonParser.toJsonObject(dataSnapshot);
                    final JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);
                    // The JSON is cached only when applyUI reports that it parsed a non-null
                    // wrapper.
                    if (applyUI(jsonObjectWrapper)) {
                        PreferencesWrapper.setContentProfFeatures(getActivity(), jsonObjectWrapper.toString());
                    }
                } else {
                    // no profile features for this event: the tabs come from the stored flags
                    applyUI(null);
                }
            } catch (JSONException e) {
                PrintException.print(ProfileFragment.this, e);
            }

        }

        // A cancelled query is only logged; the screen keeps whatever tabs it last built.
        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ProfileFragment.this, "onCancelled databaseError:"
                    + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
        }
    };


    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag Android never calls onCreateOptionsMenu, and the settings item would
        // not appear.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds both the tabbed pager and the single-view container, so applyUI can
        // pick either mode without inflating anything new.
        View view = inflater.inflate(R.layout.container_toolbar_tab_fragment,
                container, false);
        setupCustomActionBar(view,
                getActivity().getResources().getColor(R.color.primaryColor),
                false,
                getString(R.string.navigation_myprofile));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        containerFrame = (ViewGroup) view.findViewById(R.id.main_container);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        AppUtils.applyDrawableBackground(getActivity(), tabLayout.getBackground());

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Listening starts in onStart and pairs with the removal in onStop, so the callback runs
        // only between those two lifecycle calls.
        featuresDatabaseReference = Feature.queryProfSettings(contentDatabaseReference, featuresValueListener);
    }

    @Override
    public void onStop() {
        // Null check covers a stop that happens without the reference ever being assigned.
        if (featuresDatabaseReference != null) {
            featuresDatabaseReference.removeEventListener(featuresValueListener);
        }
        super.onStop();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The settings item opens SettingsActivity and consumes the event; other ids fall
            // through to the superclass.
            case R.id.action_setting:
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                DebugLog.w(this, "Action unknown");
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Populates and configures all components in the UI.
     */
    private boolean applyUI(JSONObjectWrapper jsonObjectWrapper) {
        DebugLog.w(this, "applyUI jsonObjectWrapper:" + (jsonObjectWrapper != null ? jsonObjectWrapper.toString() : "NULL") + "***");
        // A null wrapper marks the parse as failed; this flag both selects the fallback branch
        // below and becomes the return value.
        boolean parsedSuccess = jsonObjectWrapper == null ? false : true;

        final ArrayList<Feature> featureList = new ArrayList<>();

        if (parsedSuccess && jsonObjectWrapper.has("myInfo")) {
            // A missing sub-object falls back to an empty wrapper. myInfo's status is then forced
            // to true, so the info tab is counted whenever the key exists, whatever its stored
            // status says.
            Feature myInfoStatusFeature = Feature.parseFeature(getActivity(), jsonObjectWrapper.get("myInfo", new JSONObjectWrapper()));
            myInfoStatusFeature.status = true;
            featureList.add(myInfoStatusFeature);
        }

        // Features are added in a fixed order (myInfo, mySched, materials, analytics), and that
        // order becomes the tab order.
        if (parsedSuccess && jsonObjectWrapper.has("mySched")) {
            featureList.add(Feature.parseFeature(getActivity(), jsonObjectWrapper.get("mySched", new JSONObjectWrapper())));
        }

        if (parsedSuccess && jsonObjectWrapper.has("materials")) {
            featureList.add(Feature.parseFeature(getActivity(), jsonObjectWrapper.get("materials", new JSONObjectWrapper())));
        }

        if (parsedSuccess) {
            featureList.add(Feature.parseFeature(getActivity(), jsonObjectWrapper.get("analytics", new JSONObjectWrapper())));
        }

        if (parsedSuccess && featureList.size() > 0) {
            if (viewPager != null) {
                // Only features whose status is true become tabs. For example, myInfo (forced on)
                // plus enabled mySched gives 2, so tabs are shown; myInfo alone gives 1, so the
                // single view is used.
                int maxTabCount = 0;
                for (Feature feature : featureList) {
                    if (feature.status) {
                        maxTabCount++;
                    }
                }
                if (maxTabCount > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    containerFrame.setVisibility(View.GONE);
                    // The adapter's page count is set to maxTabCount here, so the loop below must
                    // add exactly one entry for each feature with status true.
                    ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), maxTabCount);
                    for (Feature feature : featureList) {
                        if (feature.status) {
                            Fragment fragment = null;
                            int label = 0;
                            // The feature id picks the tab fragment and its fallback label
                            // resource; the feature's own title takes priority inside addData when
                            // it is not blank.
                            switch (feature.id) {
                                case "myInfo":
                                    fragment = new QrProfileFragment2();
                                    label = R.string.navigation_myinfo;
                                    break;
                                case "mySched":
                                    fragment = new MySchedFragment();
                                    label = R.string.navigation_myschedule;
                                    break;
                                case "materials":
                                    fragment = new MaterialFragment();
                                    label = R.string.navigation_material;
                                    break;
                                case "analytics":
                                    fragment = new AnalyticsFragment();
                                    label = R.string.navigation_analytics;
                                    break;
                            }
                            adapter.addData(fragment, label, feature.title);
                        }
                    }
                    viewPager.setAdapter(adapter);
                    // Linking the tabs after setAdapter lets TabLayout read the page titles from
                    // the adapter.
                    tabLayout.setupWithViewPager(viewPager);
                } else {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    containerFrame.setVisibility(View.VISIBLE);
                    // With one or no enabled features, the info view is shown directly in
                    // main_container instead of as a single tab.
                    QrProfileFragment2 oneTabFragment = new QrProfileFragment2();
                    // commitAllowingStateLoss does not throw if the database callback arrives
                    // after the activity has saved its state.
                    getChildFragmentManager().beginTransaction().replace(R.id.main_container, oneTabFragment, "my Info").commitAllowingStateLoss();
                }

            }
        } else {
            // Fallback when there are no remote features: the tabs come from the locally defined
            // profile navigation list and its stored flags.
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            containerFrame.setVisibility(View.GONE);
            final NavigationUtils.PROFILE_NAV[] navs = NavigationUtils.getProfileNavigation(getActivity());
            if (viewPager != null) {
                // Here the page count equals navs.length, which matches the number of addData
                // calls in the loop.
                ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), navs.length);
                for (NavigationUtils.PROFILE_NAV nav :
                        navs) {
                    adapter.addData(nav.getFragment(), nav.getLabel(), nav.getTitleString());
                }
                viewPager.setAdapter(adapter);
            }
            tabLayout.setupWithViewPager(viewPager);
        }
        // The return value tells the listener whether to cache the JSON in preferences.
        return parsedSuccess;
    }


    /**
     * Backs the tabbed mode. The fragments and labels lists are index-aligned: entry i of each
     * belongs to page i.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final int maxTabCount;
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> labels = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm, int maxTabCount) {
            super(fm);
            // getCount reports this fixed value rather than the list size, so callers must add
            // exactly this many entries before the pager queries pages.
            this.maxTabCount = maxTabCount;
        }

        public void addData(Fragment fragment, int label, String title) {
            fragments.add(fragment);
            // A non-blank remote title wins; otherwise the string resource id passed as label is
            // resolved.
            if (FormatUtility.isValidTrim(title)) {
                labels.add(title);
            } else {
                // the tab fragment is not attached yet, so resolve the label through the hosting fragment
                labels.add(ProfileFragment.this.getString(label));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return maxTabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position);
        }
    }
}
