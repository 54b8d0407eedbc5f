/*
 * Watches the event's analytics data in Firebase Realtime Database and writes it to the debug log,
 * while the view shows four cards sharing one analytics background. onCreate reads the event code
 * from preferences, then attaches three long-lived value listeners under
 * GANAPP/<eventCode>/analytics/, one each for participants, speakers and agenda. On every data
 * change, each listener maps every child to a model and logs selected fields. The references and
 * listeners are kept in fields so onDestroy can detach exactly what onCreate attached.
 * onCreateView only builds the cards and does not use the listener data.
 */
package com.mellavo.eesy.analytics;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.analytics.Model.Agenda.AgendaModel;
import com.mellavo.eesy.analytics.Model.Participants.ParticipantModel;
import com.mellavo.eesy.analytics.Model.Speaker.SpeakerModel;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;

public class AnalyticsFragment extends Fragment {
    private String currentUserID;

    private Drawable cardAnalytics;

    private DatabaseReference participantRef;
    private DatabaseReference speakerRef;
    private DatabaseReference agendaRef;
    private DatabaseReference sponsorRef;

    /**
     * Each listener is stored next to its reference above, because removal must be made on the
     * same reference the listener was added to.
     */
    private ValueEventListener participantListener;
    private ValueEventListener speakerListener;
    private ValueEventListener agendaListener;

    private CardView cardParent1;
    private CardView cardParent2;
    private CardView cardParent3;
    private CardView cardParent4;

    /**
     * Read once in onCreate and used as a path segment to pick which event is watched; for
     * example, code AB1 gives GANAPP/AB1/analytics/agenda/.
     */
    private String eventCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        currentUserID = currentUser.getUid();

        // Must be assigned before the three calls below, since each builds its database path from
        // it. A later change to the stored code is not picked up until the fragment is created
        // again.
        eventCode = PreferencesWrapper.getEventCode(getActivity());
        // Listeners are attached in onCreate rather than onCreateView, so they keep running while
        // the view is torn down and rebuilt, until onDestroy.
        getParticipantData();
        getSpeakerData();
        getAgendaData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_analytics, container, false);

        // One Drawable object is loaded and set on all four cards. Each card's background is then
        // passed to AppUtils.applyDrawableBackground with the host activity.
        cardAnalytics = ContextCompat.getDrawable(getContext(), R.drawable.analytics_card);
        cardParent1 = view.findViewById(R.id.card_parent_1);
        cardParent2 = view.findViewById(R.id.card_parent_2);
        cardParent3 = view.findViewById(R.id.card_parent_3);
        cardParent4 = view.findViewById(R.id.card_parent_4);
        cardParent1.setBackground(cardAnalytics);
        cardParent2.setBackground(cardAnalytics);
        cardParent3.setBackground(cardAnalytics);
        cardParent4.setBackground(cardAnalytics);

        AppUtils.applyDrawableBackground(getActivity(), cardParent1.getBackground());
        AppUtils.applyDrawableBackground(getActivity(), cardParent2.getBackground());
        AppUtils.applyDrawableBackground(getActivity(), cardParent3.getBackground());
        AppUtils.applyDrawableBackground(getActivity(), cardParent4.getBackground());

        return view;
    }

    private void getParticipantData() {
        participantRef = FirebaseDatabase.getInstance().getReference("GANAPP/" + eventCode + "/analytics/participants/");

        // Firebase calls onDataChange once with the current contents and again after every change,
        // each time passing the whole participants node. With no children, the loop logs nothing.
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Mapping matches child keys to ParticipantModel's public fields, and the
                    // logging below dereferences all three sub-nodes, totalQuestions,
                    // speakerRatings and sessionRatings.
                    ParticipantModel participantData = ds.getValue(ParticipantModel.class);

                    Log.d("SKRAA - P Questions", "VALUE : " + participantData.totalQuestions.userName + ", " + participantData.totalQuestions.participantTotalQuestions);
                    Log.d("SKRAA - P Speaker Rates", "VALUE : " + participantData.speakerRatings.userName + ", " + participantData.speakerRatings.speakerRatingAverage);
                    Log.d("SKRAA - P Session Rates", "VALUE : " + participantData.sessionRatings.userName + ", " + participantData.sessionRatings.sessionRatingAverage);

                }
            }

            // A cancelled read, such as one refused by database rules, is ignored, so the log
            // simply stays silent.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Do nothing
            }
        };

        // addValueEventListener returns the listener it was given, so the stored field is the same
        // object that onDestroy removes.
        participantListener = participantRef.addValueEventListener(valueEventListener);
    }

    private void getSpeakerData() {
        speakerRef = FirebaseDatabase.getInstance().getReference("GANAPP/" + eventCode + "/analytics/speakers/");

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Child keys visits, questions and ratings map onto SpeakerModel's fields of
                    // the same names.
                    SpeakerModel speakerData = ds.getValue(SpeakerModel.class);
                    Log.d("SKRAA - S Rates", "VALUE: " + speakerData.ratings.name + ", " + speakerData.ratings.speakerAverageRating);
                    Log.d("SKRAA - S Questions", "VALUE: " + speakerData.questions.name + ", " + speakerData.questions.speakerTotalQuestions);
                    Log.d("SKRAA - S Visits", "VALUE: " + speakerData.visits.name + ", " + speakerData.visits.speakerProfileTotalVisits);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Do nothing
            }
        };

        speakerListener = speakerRef.addValueEventListener(valueEventListener);
    }

    private void getAgendaData() {
        agendaRef = FirebaseDatabase.getInstance().getReference("GANAPP/" + eventCode + "/analytics/agenda/");

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Only the ratings sub-node of each agenda entry is read.
                    AgendaModel agendaData = ds.getValue(AgendaModel.class);

                    Log.d("SKRAA - A Rates", "VALUE: " + agendaData.ratings.name + ", " + agendaData.ratings.agendaAverageRating);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Do nothing
            }
        };

        agendaListener = agendaRef.addValueEventListener(valueEventListener);
    }

    @Override
    public void onDestroy() {
        // Detaching here pairs with attaching in onCreate. Without it, the database would keep
        // calling these anonymous listeners, which hold a reference to this fragment, after it is
        // destroyed.
        if (participantListener != null) {
            participantRef.removeEventListener(participantListener);
        }
        if (speakerListener != null) {
            speakerRef.removeEventListener(speakerListener);
        }
        if (agendaListener != null) {
            agendaRef.removeEventListener(agendaListener);
        }
        super.onDestroy();
    }

    private void getSponsorData() {

    }
}
