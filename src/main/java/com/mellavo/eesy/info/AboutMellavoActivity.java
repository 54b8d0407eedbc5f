/*
 * Shows the details of the event's partner company on a toolbar screen, read from the ptc fields
 * of Event. The activity takes its title from the launching intent, logs a view with the stored
 * event code, and hosts AboutMellavoFragment. The fragment subscribes through Event.query in
 * onStart and detaches in onStop. Each value received is stored and shown as name, description,
 * link and logo. When no partner name is available, a toast is shown and the screen closes.
 */
package com.mellavo.eesy.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

public class AboutMellavoActivity extends FirebaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_toolbar_fragment);
		setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));

		AnalyticsUtils.sendEvent("view_mellavo_detail", "item_name", PreferencesWrapper.getEventCode(AboutMellavoActivity.this));

		// Adding only when there is no saved state avoids a duplicate fragment, because the
		// fragment manager restores the old one on recreation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_container, new AboutMellavoFragment())
					.commit();
		}
	}

	@Override
	public boolean listenToEvent() {
		return false;
	}

	@Override
	public void eventOutput(Event event) {
		
	}

	public static class AboutMellavoFragment extends FirebaseFragment {
		private TextView tvEventName;
		private TextView tvEventDesc;
		private TextView tvEventLink;
		private ImageView ivLogo;

		private DatabaseReference eventDatabaseReference;
		/**
		 * Most recent event from the database; null until the first existing snapshot, and
		 * unchanged when a later snapshot is empty.
		 */
		private Event event;

		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.detail_event, container, false);
			tvEventName = (TextView) view.findViewById(R.id.tv_name);
			tvEventDesc = (TextView) view.findViewById(R.id.tv_description);
			tvEventLink = (TextView) view.findViewById(R.id.tv_link);
			ivLogo = (ImageView) view.findViewById(R.id.iv_company);
			return view;
		}

		protected void updateUI() {
			// Without an event or with a blank ptcName there is nothing to show, so the user sees
			// a toast and the activity is finished before the views are touched.
			if (event == null || TextUtils.isEmpty(event.ptcName)) {
				Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
				getActivity().finish();
				return;
			}

			tvEventName.setText(event.ptcName);
			// A null or empty ptcDesc becomes an empty description.
			tvEventDesc.setText(TextUtils.isEmpty(event.ptcDesc) ? "" : event.ptcDesc);
			// With a ptcUrl the link row reads the formatted label; without one the row is removed
			// from layout.
			if (!TextUtils.isEmpty(event.ptcUrl)) {
				tvEventLink.setText(String.format(getString(R.string.label_url_info), event.ptcUrl));
			}else {
				tvEventLink.setVisibility(View.GONE);
			}
			AppUtils.applyImageCache(context, event.ptcLogoUrl, ivLogo, R.drawable.default_header_banner);
		}

		@Override
		public void onStart() {
			super.onStart();
			// The reference is stored so onStop removes this exact listener; callbacks must not
			// reach the fragment after it stops.
			eventDatabaseReference = Event.query(contentDatabaseReference , eventValueListener);
		}

		@Override
		public void onStop() {
			if (eventDatabaseReference != null) {
				eventDatabaseReference.removeEventListener(eventValueListener);
			}
			super.onStop();
		}

		private ValueEventListener eventValueListener = new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// An empty snapshot keeps the earlier event, and updateUI still runs, so a screen
				// with no event loaded closes.
				if (dataSnapshot.exists()) {
					event = dataSnapshot.getValue(Event.class);
				}
				updateUI();
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				DebugLog.w(AboutMellavoFragment.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL:") + "***");
				// A cancelled read still calls updateUI, which ends the screen unless an event was
				// loaded before.
				updateUI();
			}
		};
	}
}
