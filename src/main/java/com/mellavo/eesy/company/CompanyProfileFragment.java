/*
 * Shows one company's profile, read by key from the node and id passed in the arguments, and
 * records a visit the first time data arrives. onStart attaches a value listener through
 * Company.queryByKey and onStop removes it. Each existing snapshot replaces company and calls
 * updateUI, which fills the name, logo, description, link and feedback button, hiding the optional
 * ones when they are empty. The visitCounted flag makes the cloud function call and the analytics
 * event happen once per fragment instance.
 */
package com.mellavo.eesy.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Company;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.WebActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;

import java.util.HashMap;
import java.util.Map;

public class CompanyProfileFragment extends FirebaseFragment {

    private TextView tvName;
    private TextView tvDescription;
    private ImageView avatar;
    private TextView tvLink;
    private View btnFeedback;
    private String id;
    private String companyParent;
    private Company company;
    private DatabaseReference companyDatabaseReference;
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;
    /**
     * A plain field not saved in instance state, so a newly created fragment instance counts its
     * first load again.
     */
    private boolean visitCounted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(context);

        // Without arguments, id and companyParent stay null and the host activity is finished.
        if (bundle == null) {
            Toast.makeText(getActivity(), "No company profile to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            id = bundle.getString("com.mellavo.eesy.EXTRA_KEY_ID");
            companyParent = bundle.getString("com.mellavo.eesy.EXTRA_DB_NODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.detail_company, container, false);

        tvDescription = view.findViewById(R.id.tv_description);
        avatar = view.findViewById(R.id.iv_company);
        tvLink = view.findViewById(R.id.tv_link);
        btnFeedback = view.findViewById(R.id.action_feedback);
        tvName = view.findViewById(R.id.tv_name);

        return view;
    }

    private ValueEventListener companyEventListener = new ValueEventListener () {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Get the company and use its values to update the UI
            if (dataSnapshot.exists()) {
                // The snapshot's fields are mapped onto a Company. A snapshot that does not exist
                // leaves the previous company and skips the update.
                company = dataSnapshot.getValue(Company.class);

                updateUI();
            }
        }

        // Left empty, so a cancelled query leaves the screen as it was.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        companyDatabaseReference = Company.queryByKey(contentDatabaseReference, companyParent, id, companyEventListener);
    }

    /**
     * Sends the company id, name and event code to the sponsorProfileVisits callable function and
     * turns its result into the data cast to a String. company must be non-null here; the only
     * caller is updateUI after its null check.
     */
    private Task<String> addVisitCount() {
        // Create the arguments to the callable function.
        Map<String, String> data = new HashMap<>();
        data.put("sponsorID", company.id);
        data.put("sponsorName", company.name);
        data.put("eventCode", PreferencesWrapper.getEventCode(context));

        return mFunctions
                .getHttpsCallable("sponsorProfileVisits")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }

    @Override
    public void onStop() {
        if (companyDatabaseReference != null) {
            companyDatabaseReference.removeEventListener(companyEventListener);
        }

        super.onStop();
    }

    protected void updateUI() {
        if (!isAdded()) {
            return;
        }

        if (company != null) {

            if (!visitCounted) {
                // The flag is set before the call, so later snapshots skip counting whether or not
                // the call succeeds.
                visitCounted = true;

                addVisitCount();

                // Tracks company visit count
                Bundle visitBundle = new Bundle();
                visitBundle.putString("sponsor", company.name);
                // Each visit logs a count of 1, so summing this parameter gives the total number
                // of visits.
                visitBundle.putInt("sponsorVisitCount", 1);
                mAnalytics.logEvent("sponsorVisitData", visitBundle);
            }

            //apply photo
            AppUtils.applyImageCache(context, company.logoUrl, avatar, R.drawable.ic_image_default);

            tvName.setText(company.name);

            if (!TextUtils.isEmpty(company.description)) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(company.description);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            //set up web link
            if (!TextUtils.isEmpty(company.webUrl)) {
                tvLink.setVisibility(View.VISIBLE);
                // The URL is substituted into the label_url_info format string.
                tvLink.setText(String.format(getString(R.string.label_url_info), company.webUrl));
            } else {
                tvLink.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(company.feedbackUrl)) {
                btnFeedback.setVisibility(View.VISIBLE);
                // The click reads company.feedbackUrl when tapped, so it uses the most recently
                // loaded company.
                btnFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.navigation_feedback));
                        intent.putExtra("url", company.feedbackUrl);
                        startActivity(intent);
                    }
                });
            } else {
                btnFeedback.setVisibility(View.GONE);
            }
        } else {
            // Reached when the snapshot could not be mapped to a Company; the screen then closes.
            getActivity().finish();
        }
    }
}
