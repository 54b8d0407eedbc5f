/*
 * Shows engagement counts for the current user's chosen role as a horizontal bar chart. The role
 * spinner holds participant plus the roles stored on the first User record. Picking a role,
 * pulling to refresh or starting the fragment calls callApi, which checks the role, records it in
 * selectedRole and asks EngagementUtils for counts. The reply arrives in onTaskComplete, which
 * stops the refresh indicator and turns the result object into bars. The host must be an
 * EngagementActivity, since callApi casts to it.
 */
package com.mellavo.eesy.engagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EngagementFragment extends FirebaseFragment implements EngagementUtils.EngagementListener, AdapterView.OnItemSelectedListener {

    private SwipeRefreshLayout refreshLayout;
    private HorizontalBarChart chart;
    private Spinner spinnerRoles;

    /**
     * Last role sent by callApi, reused by pull to refresh and by onStart; starts as participant
     * so the first request has a role.
     */
    private String selectedRole = "participant";

    public static Fragment getNewInstance(Bundle args) {
        Fragment fragment = new EngagementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.container_engagement, container, false); // false because fragment is to be inserted dynamically

        refreshLayout = rootView.findViewById(R.id.swiperefresh);
        spinnerRoles = rootView.findViewById(R.id.spinner_role);

        chart = rootView.findViewById(R.id.chart);

        // participant is always the first entry, matching the starting selectedRole; if the user's
        // roles also list participant, it appears twice.
        final List<String> roles = new ArrayList<>();
        roles.add("participant");

        User currentUser = (User) userRealm.where(User.class).findFirst();
        if (currentUser != null) {
            String[] tmp_roles;
            String selectedRoles = currentUser.getRole();
            if (selectedRoles != null) {
                // The whole string is trimmed, then split on commas, and each part that passes
                // isValidTrim is trimmed again before it is added.
                tmp_roles = selectedRoles.trim().split(",");
            } else {
                tmp_roles = new String[]{};
            }
            for (String role : tmp_roles) {
                if(FormatUtility.isValidTrim(role)) {
                    roles.add(role.trim());
                }
            }
        }

        EngagementAdapter adapter = new EngagementAdapter(getActivity(), roles);
        spinnerRoles.setOnItemSelectedListener(null);  // Temporary set event to null in order to disable initial listener event
        spinnerRoles.setAdapter(adapter);
        spinnerRoles.setOnItemSelectedListener(this);

        ///////////////////////////////////////////////
        //            Swipe refresh action           //
        ///////////////////////////////////////////////
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callApi(selectedRole);
            }
        });

        // Sets up the chart look once per view; data only arrives later in onTaskComplete.
        Description description = new Description();
        description.setText("Engagement Analytics");

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.setDescription(description);

        // disable the drawing of the grid background
        chart.setDrawGridBackground(false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requests counts each time the fragment starts, for the last role sent.
        callApi(selectedRole);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Roles failing isValidTrim or outside the four known ones are ignored without touching the
     * refresh indicator or selectedRole.
     */
    private void callApi(String role) {
        DebugLog.w(this, "callApi role:" + (role != null? role : "NULL") + "***");
        if (!FormatUtility.isValidTrim(role)) {
            return;
        }

        if (!role.contentEquals("organizer") &&
                !role.contentEquals("participant") &&
                !role.contentEquals("speaker") &&
                !role.contentEquals("sponsor")) {
            return;
        }

        // onTaskComplete turns the indicator off again.
        refreshLayout.setRefreshing(true);
        selectedRole = role;
        // participant and organizer counts need only the role; speaker and sponsor also pass the
        // stored user's speaker id, and nothing is requested when no User record exists.
        if (role.contentEquals("participant") || role.contentEquals("organizer")) {
            EngagementUtils.getCountApi((EngagementActivity) getActivity(), this, role);
        } else if (role.contentEquals("speaker") || role.contentEquals("sponsor")){
            User currentUser = (User) userRealm.where(User.class).findFirst();
            if (currentUser != null) {
                String speakerId = currentUser.getSpeakerId();
                EngagementUtils.getCountApi((EngagementActivity) getActivity(), this, role, speakerId);
            }
        }
    }

    @Override
    public void onTaskComplete(String output) {
        refreshLayout.setRefreshing(false);
        try {
            if (JSONObjectWrapper.isValid(output)) {
                JSONObjectWrapper responseObject = new JSONObjectWrapper(output);
                // Only a reply with a result object changes the chart; otherwise the old chart
                // stays as it was.
                if (responseObject.has("result")) {
                    JSONObjectWrapper resultObject = responseObject.get("result", new JSONObjectWrapper());
                    DebugLog.w(this, "resultObject:" + (resultObject != null? resultObject.toString() : "NULL") + "***");

                    // Each counter is read with 0 as the fallback value passed to get.
                    final int camfilter = resultObject.get("camfilter", 0);
                    final int contacts = resultObject.get("contacts", 0);
                    final int material = resultObject.get("material", 0);
                    final int pagevisit = resultObject.get("pagevisit", 0);
                    final int poll = resultObject.get("poll", 0);
                    final int question = resultObject.get("question", 0);
                    final int rateSpeaker = resultObject.get("rateSpeaker", 0);
                    final int rateSession = resultObject.get("rateSession", 0);

                    // Bars sit three units apart along the x axis in a fixed order, from camfilter
                    // at 0 through contacts at 3 up to rateSession at 21. For example, contacts =
                    // 5 draws a bar of length 5 at x = 3.
                    List<BarEntry> entries = new ArrayList<>();
                    entries.add(new BarEntry(0f, camfilter));
                    entries.add(new BarEntry(3f, contacts));
                    entries.add(new BarEntry(6f, material));
                    entries.add(new BarEntry(9f, pagevisit));
                    entries.add(new BarEntry(12f, poll));
                    entries.add(new BarEntry(15f, question));
                    entries.add(new BarEntry(18f, rateSpeaker));
                    entries.add(new BarEntry(21f, rateSession));

                    BarDataSet set = new BarDataSet(entries, "Analytics");
                    set.setBarBorderWidth(4.0f);

                    BarData data = new BarData(set);
                    // setFitBars pads the x range so the first and last bars are not cut in half,
                    // and invalidate redraws with the new data.
                    chart.setData(data);
                    chart.setFitBars(true);
                    chart.invalidate();
                }
                DebugLog.w(this, "responseObject:" + responseObject.toString() + "***");
            }
        } catch (JSONException e) {
            // A malformed reply is logged and leaves the chart unchanged; the indicator was
            // already turned off.
            PrintException.print(this, e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The role comes from the spinner's own adapter, so it is always one of the entries in the
        // roles list.
        EngagementAdapter adapter = (EngagementAdapter) adapterView.getAdapter();
        String role = adapter.getItem(position);

        DebugLog.w(this, "onItemSelected position:" + position + "|role:" + role + "***");

        if (role == null) {
            return;
        }

        callApi(role);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
