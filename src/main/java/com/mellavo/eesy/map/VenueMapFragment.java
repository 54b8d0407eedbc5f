/*
 * Shows venue map images for the current event. With a venue-id argument, it loads one venue and
 * hides the spinner and directions button. Otherwise it loads every venue and offers a spinner
 * when there are several. Two Firebase listeners are attached in onStart and removed in onStop.
 * The event listener caches event info that the directions button reads, and the venue listener
 * rebuilds dataList and calls updateUI, which picks a layout by list size.
 */
package com.mellavo.eesy.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Venue;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class VenueMapFragment extends FirebaseFragment implements AdapterView.OnItemSelectedListener{
    private PhotoView ivVenueMap;
    private View containerVenueLabel;
    private Spinner spinnerVenues;
    private TextView singleVenue;
    /**
     * True only when arguments carry the venue id. It makes the venue snapshot parse as a single
     * Venue instead of a parent of child venues, and hides the spinner and directions button.
     */
    private boolean fromAgendaDetail;
    private String venueId;
    private Button btnGoToMap;
    private DatabaseReference eventDatabaseReference,venueDatabaseReference;
    private Event eventInfo;
    private List<Venue> dataList = new ArrayList<>();

    /**
     * Keeps only the latest event; a cancelled or missing snapshot leaves the previous eventInfo
     * in place.
     */
    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()){
                eventInfo = dataSnapshot.getValue(Event.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private ValueEventListener venueValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(VenueMapFragment.this,"onDataChange dataSnapshotExists:"+(dataSnapshot!=null?dataSnapshot.toString():"NULL")+"***");
            // Cleared on each change so repeated callbacks replace the list rather than append to
            // it. The contains checks below drop duplicates as judged by Venue.equals.
            dataList.clear();
            if (dataSnapshot.exists()){
                if (fromAgendaDetail){
                    Venue venue = dataSnapshot.getValue(Venue.class);
                    if (!dataList.contains(venue)){
                        dataList.add(venue);
                    }
                }else{
                    for (DataSnapshot venueSnapshot : dataSnapshot.getChildren()){
                        Venue venue = venueSnapshot.getValue(Venue.class);
                        if (!dataList.contains(venue)){
                            dataList.add(venue);
                        }
                    }
                }
            }

            updateUI();

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Even on cancellation the UI is refreshed from whatever dataList currently holds.
            updateUI();
        }
    };

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AnalyticsUtils.sendEvent("view_venue_map",
				"item_name",PreferencesWrapper.getEventCode(getActivity()));
        // venueId stays null and fromAgendaDetail stays false when this key is absent.
        if (getArguments() != null && getArguments().containsKey("com.mellavo.eesy.EXTRA_VENUE_ID")){
            venueId = getArguments().getString("com.mellavo.eesy.EXTRA_VENUE_ID");
            fromAgendaDetail = true;
        }
        
	}

    @Nullable
    @Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.container_event_map,container,false);

        btnGoToMap = (Button)view.findViewById(R.id.action_goto_map);
        ivVenueMap = (PhotoView)view.findViewById(R.id.image_map);
        ivVenueMap.setZoomable(true);
        containerVenueLabel = view.findViewById(R.id.container_spinner);
        singleVenue = (TextView) view.findViewById(R.id.tv_single_venue);
        spinnerVenues = (Spinner)view.findViewById(R.id.sp_venue);
        if (fromAgendaDetail){
            containerVenueLabel.setVisibility(View.GONE);
            btnGoToMap.setVisibility(View.GONE);
            setupActionBar(view,getActivity().getResources().getColor(R.color.primaryColor),true,getString(R.string.navigation_venue_map));
        }else{
            setupCustomActionBar(view,getActivity().getResources().getColor(R.color.primaryColor),false,getString(R.string.navigation_map));
        }

        AppUtils.applyDrawableBackground(getActivity(),btnGoToMap.getBackground());

		return view;
	}

    @Override
    public void onStart() {
        super.onStart();
        // Attached in onStart and removed in onStop, so callbacks arrive only while the fragment
        // is started. The references are kept so onStop can remove the same listeners.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        venueDatabaseReference = Venue.query(contentDatabaseReference,venueId,venueValueListener);
    }

    @Override
    public void onStop() {
        // The null checks skip removal for references that were never assigned.
        if (eventDatabaseReference != null) {
            eventDatabaseReference.removeEventListener(eventValueListener);
        }
        if (venueDatabaseReference != null) {
            venueDatabaseReference.removeEventListener(venueValueListener);
        }

        super.onStop();
    }

    /**
     * The isAdded guard skips work for callbacks that arrive after detachment, when getActivity()
     * would return null.
     */
    protected void updateUI() {
        if (isAdded()) {
            if (!fromAgendaDetail){

                // Reassigned on every refresh. The click reads eventInfo at click time, so it uses
                // the latest event, and does nothing without an address.
                btnGoToMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventInfo != null && eventInfo.location != null && !TextUtils.isEmpty(eventInfo.location.address)) {
                            // location available
                            AnalyticsUtils.sendEvent("get_direction", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                            MapUtils.launchMap(getActivity(), eventInfo.location.address);
                        }
                    }
                });
            }


            DebugLog.w(this,"updateUI venues:"+(dataList!=null?dataList.size():"NULL")+"***");
            if (dataList != null){
                // With several venues, the image is not set here; it loads in onItemSelected once
                // the spinner reports its selection.
                if (dataList.size() > 1){
                    VenueAdapter venueAdapter = new VenueAdapter(getActivity(),dataList);
                    singleVenue.setVisibility(View.GONE);
                    spinnerVenues.setOnItemSelectedListener(this);
                    spinnerVenues.setAdapter(venueAdapter);
                    containerVenueLabel.setVisibility(View.VISIBLE);

                }else if (dataList.size() == 1){
                    // A single venue is shown directly as a label and image, with no spinner.
                    Venue venue = dataList.get(0);
                    AppUtils.applyImageCache(context,venue.url,ivVenueMap,R.drawable.ic_image_default);
                    containerVenueLabel.setVisibility(View.GONE);
                    singleVenue.setVisibility(View.VISIBLE);
                    singleVenue.setText(venue.name);

                }else{
                    // An empty list falls back to the default image and hides both labels.
                    ivVenueMap.setImageResource(R.drawable.ic_image_default);
                    singleVenue.setVisibility(View.GONE);
                    containerVenueLabel.setVisibility(View.GONE);
                }
            }else {
                ivVenueMap.setImageResource(R.drawable.ic_image_default);
            }

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes dataList directly because the adapter was built from this same
        // list. For example, with three venues, picking position 2 loads dataList.get(2).url. A
        // venue without a URL keeps the current image.
        Venue venue = dataList.get(position);
        if (venue != null && !TextUtils.isEmpty(venue.url)){
            AppUtils.applyImageCache(context,venue.url,ivVenueMap,R.drawable.ic_image_default);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
