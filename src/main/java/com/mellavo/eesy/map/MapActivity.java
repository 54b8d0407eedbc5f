/*
 * Hosts VenueMapFragment full screen in one replace transaction, tagged with the map navigation
 * string. The launching intent's extras become the fragment's arguments, so an optional venue id
 * extra reaches it.
 */
package com.mellavo.eesy.map;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class MapActivity extends FirebaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.container_fragment);

		Fragment venueMapFragment = new VenueMapFragment();
		venueMapFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container,venueMapFragment,getString(R.string.navigation_map))
				.commit();
		
	}

	@Override
	public void eventOutput(Event output) {

	}

	@Override
	public boolean listenToEvent() {
		return false;
	}
}
