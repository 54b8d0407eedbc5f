/*
 * Loads the companies under a database node named in the arguments, groups them by category label
 * into headed list sections, and opens a profile screen when one is tapped. The value listener is
 * attached in onStart through Company.query and removed in onStop, so snapshots only arrive while
 * the fragment is started. Each snapshot refills the shared dataList, and updateUI rebuilds the
 * adapter's sections from it. A missing node argument shows a toast and finishes the host
 * activity.
 */
package com.mellavo.eesy.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Company;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompaniesFragment extends FirebaseFragment implements ListAction.OnItemListener<Company> {

    private SectionedRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private List<Company> dataList = new ArrayList<>();
    private View emptyView;
    /**
     * Secondary key from the arguments; it is only passed on to the view count in onItemClick.
     */
    private String category;
    private String databaseNode;
    private DatabaseReference companyDatabaseReference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null || !getArguments().containsKey("com.mellavo.eesy.EXTRA_DB_NODE")) {
            Toast.makeText(getActivity(), "No data to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        } else {
            databaseNode = getArguments().getString("com.mellavo.eesy.EXTRA_DB_NODE");
            category = getArguments().getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        //set up empty view
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched,
                getString(R.string.empty_companies_main), getString(R.string.empty_companies_desc));

        refreshLayout = view.findViewById(R.id.swiperefresh);
        // The refresh layout serves only as a progress spinner: pull-to-refresh is disabled,
        // onStart turns the spinner on and updateUI turns it off.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Every snapshot replaces the whole list with its children, each parsed by Company.parse. A
     * snapshot that does not exist empties the list, so updateUI shows the empty view.
     */
    private ValueEventListener companyEventListener = new ValueEventListener () {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Parse the companies and use them to update the UI
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    dataList.clear();
                }
                for(DataSnapshot data: dataSnapshot.getChildren()) {
                    dataList.add(Company.parse(data));
                }

            } else {
                DebugLog.w(CompaniesFragment.this, "snapshot doesn't exist");
                if (dataList != null) {
                    dataList.clear();
                }
            }

            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // The list from the last successful load is kept, and updateUI still runs so the
            // spinner stops.
            DebugLog.w(CompaniesFragment.this, "company query cancelled: " + databaseError.getMessage());
            updateUI();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        refreshLayout.setRefreshing(true);

        // The returned reference is kept so that onStop removes the listener from the same
        // reference.
        companyDatabaseReference = Company.query(contentDatabaseReference, databaseNode, companyEventListener);
    }

    @Override
    public void onStop() {
        if (companyDatabaseReference != null) {
            companyDatabaseReference.removeEventListener(companyEventListener);
        }

        super.onStop();
    }

    protected void updateUI() {
        // Database callbacks can arrive after the fragment is detached, when its views and
        // activity are no longer usable.
        if (!isAdded()) {
            return;
        }

        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // A LinkedHashMap keeps sections in the order each label first appears. For example,
            // children labelled Gold, Silver, Gold give a Gold section of two, then a Silver
            // section of one. A null label is also a valid key, so unlabelled companies share one
            // section.
            Map<String, List<Company>> categorizedList = new LinkedHashMap<>();

            for (Company company: dataList) {
                String label = company.categoryLabel;

                //load company list
                if (categorizedList.get(label) != null) {
                    categorizedList.get(label).add(company);
                } else {
                    List<Company> list = new ArrayList<>();
                    list.add(company);
                    categorizedList.put(label, list);
                }
            }

            // Old sections are cleared first so that each update rebuilds the list instead of
            // appending duplicate sections.
            adapter.removeAllSections();

            for(Map.Entry<String, List<Company>> entry: categorizedList.entrySet()) {

                List<Company> list = entry.getValue();

                // Sorting is done within each section only; the order of the sections is still
                // first appearance.
                Collections.sort(list, new Company.Sorter());

                //initialize adapter
                CompanySection dataSection = new CompanySection(getActivity(), entry.getKey(),
                        list, CompaniesFragment.this);
                adapter.addSection(dataSection);
            }

            adapter.notifyDataSetChanged();
        }

        //stop indication
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(Company item) {
        // A tap records a view count with the category and company id. It then sends an analytics
        // event whose item name is the event code and the company name joined by an underscore.
        // Last, it opens CompanyProfileActivity with the same node and the company id, so the
        // profile reads the same record. The cast expects the host to be a CompaniesActivity.
        if (item != null) {
            //add sponsor view count
            EngagementUtils.postCountApi((CompaniesActivity) getActivity(),
                    null,
                    category,
                    "",
                    item.id,
                    (item != null && item.name != null)? item.name : ""
            );

            AnalyticsUtils.sendEvent("view_company_detail",
                    "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + item.name);

            Intent intent = new Intent(getActivity(), CompanyProfileActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", databaseNode);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            startActivity(intent);
        }
    }
}
