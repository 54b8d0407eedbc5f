/*
 * Shows the information menu as a list of INFO_NAV entries and opens the screen of the entry
 * tapped. The list comes from NavigationUtils in onCreate and is bound to a fresh InfoAdapter on
 * each onStart. At the same time the fragment subscribes to the event through Event.query. The
 * listener only stores the result in eventInfo, which onItemClick later reads for the feedback,
 * privacy and terms URLs. Until that read arrives, feedback is refused with a toast and the policy
 * and terms links fall back to string resources.
 */
package com.mellavo.eesy.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.NavigationUtils;
import com.mellavo.eesy.util.NavigationUtils.INFO_NAV;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseListAdapter;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import java.util.List;

public class InformationFragment extends FirebaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<NavigationUtils.INFO_NAV> navigationList;
    private InfoAdapter adapter;

    /**
     * Filled asynchronously by eventValueListener and possibly null when the user taps an item, so
     * each read in onItemClick checks it first.
     */
    private Event eventInfo;

    protected void updateUI() {
        // A new adapter is built on each onStart; the list does not depend on eventInfo, so it is
        // shown without waiting for the database.
        adapter = new InfoAdapter(getContext(), navigationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationList = NavigationUtils.getInfoNavigation(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_info, container, false);
        setupCustomActionBar(view, getActivity().getResources().getColor(R.color.primaryColor), false, getString(R.string.navigation_info));
        listView = (ListView) view.findViewById(R.id.listView);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // The layout provides a pull-to-refresh widget, but this screen keeps the gesture turned
        // off.
        swipeRefreshLayout.setEnabled(false);
        return view;
    }

    @Override
    public void onStop() {
        if (eventDatabaseReference !=  null) {
            eventDatabaseReference.removeEventListener(eventValueListener);
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Kept so onStop can remove this same listener from the reference Event.query returned.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        updateUI();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        INFO_NAV info_nav = adapter.getItem(position);
        Intent newIntent = new Intent(getActivity(), info_nav.getClassToLaunch());
        // Default title from the entry; the QUESTIONS and SURVEY branches overwrite this extra
        // with a label read from preferences, falling back to a string resource.
        newIntent.putExtra("com.mellavo.eesy.EXTRA_TITLE", info_nav.getTitleSrc());
        if (INFO_NAV.FEEDBACK == info_nav) {

            // Feedback needs an event-specific URL, so with no eventInfo or a blank feedbackUrl
            // the tap ends here and nothing is launched.
            if (eventInfo == null || TextUtils.isEmpty(eventInfo.feedbackUrl)) {
                Toast.makeText(getActivity(), "No feedback form available", Toast.LENGTH_SHORT).show();
                return;
            }

            AnalyticsUtils.sendEvent("view_feedback", "item_name", PreferencesWrapper.getEventCode(getActivity()));
            newIntent.putExtra("url", eventInfo.feedbackUrl);
        }else  if (INFO_NAV.PARTNERS == info_nav) {
            // Partners and exhibitors differ here only in the node and key extras, for example
            // node info/partner with key partner against info/exhibitor with key exhibitor.
            newIntent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/partner");
            newIntent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID" , "partner");
            AnalyticsUtils.sendEvent("view_partners", "item_name", PreferencesWrapper.getEventCode(getActivity()));
        }else  if (INFO_NAV.EXHBITORS == info_nav) {
            newIntent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/exhibitor");
            newIntent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID" , "exhibitor");
            AnalyticsUtils.sendEvent("view_exhibitors", "item_name", PreferencesWrapper.getEventCode(getActivity()));
        }else if (INFO_NAV.QUESTIONS == info_nav) {
            newIntent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE",  Question.getNODE());
            newIntent.putExtra("com.mellavo.eesy.EXTRA_TITLE", PreferencesWrapper.getInfoLabel(context, "info_questions_title", context.getString(R.string.navigation_questions)));
        }else if (INFO_NAV.ENGAGEMENT == info_nav) {
            // ENGAGEMENT passes the privacy policy string resource as its url extra.
            newIntent.putExtra("url" , getString(R.string.privacy_policy));
        }else if (INFO_NAV.SURVEY == info_nav) {
            newIntent.putExtra("com.mellavo.eesy.EXTRA_TITLE", PreferencesWrapper.getInfoLabel(context, "info_survey_title", context.getString(R.string.survey)));
        }else if (INFO_NAV.POLICY == info_nav) {
            AnalyticsUtils.sendEvent("read_privacy_policy", "item_name", PreferencesWrapper.getEventCode(getActivity()));

            // Prefer the event's own policy URL; a null eventInfo or a blank URL falls back to the
            // app-wide resource.
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.privacyPolicyUrl)) {
                newIntent.putExtra("url", eventInfo.privacyPolicyUrl);
            }else {
                newIntent.putExtra("url" , getString(R.string.privacy_policy));
            }
        }else if (INFO_NAV.TERMS == info_nav)  {
            AnalyticsUtils.sendEvent("read_terms_of_use", "item_name", PreferencesWrapper.getEventCode(getActivity()));

            // Same choice as for the policy: the event's terms URL when present, otherwise the
            // terms_of_service resource.
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.termsOfServiceUrl)) {
                newIntent.putExtra("url", eventInfo.termsOfServiceUrl);
            }else {
                newIntent.putExtra("url" , getString(R.string.terms_of_service));
            }
        }
        // Every branch except the feedback refusal reaches this launch, including entries that
        // match no branch and carry only the class and title.
        startActivity(newIntent);
    }

    private static class InfoAdapter extends BaseListAdapter<INFO_NAV> {
        private LayoutInflater layoutInflater;
        private InfoAdapter(Context context, List<INFO_NAV> navigationList) {
            super(context, navigationList);
            layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Holder recycling: inflate and tag only when no view is offered for reuse, otherwise
            // take the tagged holder, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_single_text, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.bind(getItem(position));
            return convertView;
        }

        private static class ViewHolder {
            private TextView tvLabel;
            public ViewHolder(View view) {
                tvLabel = (TextView)view.findViewById(R.id.tv_label);
            }

            private void bind(INFO_NAV info) {
                tvLabel.setText(info.getTitleSrc());
            }
        }
    }

    private ValueEventListener eventValueListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Logs each snapshot; an empty one leaves the earlier eventInfo in place, and nothing
            // is redrawn, since no list row depends on it.
            DebugLog.w(InformationFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ?  dataSnapshot.toString() : "NULL")+ "***");
            if (dataSnapshot.exists()) {
                eventInfo = dataSnapshot.getValue(Event.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On cancel eventInfo keeps whatever it held, so menu taps use the fallbacks in
            // onItemClick.
            DebugLog.w(InformationFragment.this,"onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
        }
    };
    private DatabaseReference eventDatabaseReference;
}
