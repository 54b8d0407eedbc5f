/*
 * Shows questions from the Firebase database as a list split into one section per speaker id.
 * onCreate reads an agenda id and a speaker id from the arguments, and empty values mean no
 * filter. onStart attaches questionsValueListener either to one agenda's questions or to all of
 * them, and onStop detaches it. Each snapshot rebuilds questionsMap and speakerIdsList from
 * scratch, keeping only questions for the chosen speaker if one is set, and sorts the ids.
 * updateUI then turns that shared state into adapter sections in sorted order.
 */
package com.mellavo.eesy.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class QuestionsListFragment extends FirebaseFragment
{
    private DatabaseReference questionsDatabaseReference;
    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Maps a speaker id, which may be null because HashMap allows a null key, to its questions in
     * snapshot order; set to null when the last snapshot did not exist.
     */
    private HashMap<String,List<Question>> questionsMap;
    /**
     * Distinct speaker ids in the order their sections are shown; it holds exactly the keys of
     * questionsMap.
     */
    private List<String> speakerIdsList;
    /**
     * Both ids default to the empty string when the argument is absent, and empty means "all".
     */
    private String agendaId;
    private String speakerId;
    /**
     * Each callback replaces both collections, so the screen always mirrors the latest full
     * snapshot rather than accumulating changes.
     */
    private ValueEventListener questionsValueListener = new ValueEventListener()
    {
        // Scratch reference to the list most recently appended to; it is shared across
        // addQuestionToList calls.
        private List<Question> questionsList;

        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            if (dataSnapshot.exists())
            {
                questionsMap = new HashMap<>();
                speakerIdsList = new ArrayList<>();
                for (DataSnapshot childSnapshot: dataSnapshot.getChildren())
                {
                    // With an agenda id the listened node holds questions directly; without one,
                    // each child is an agenda node whose own children are the questions, so one
                    // more level is walked.
                    if (FormatUtility.isValidTrim(agendaId))
                    {
                        addQuestionToList(childSnapshot);
                    }
                    else
                    {
                        for (DataSnapshot agendaSnapshot: childSnapshot.getChildren())
                        {
                            addQuestionToList(agendaSnapshot);
                        }
                    }
                }

                // Puts null ids first, then the rest in natural String order; for example, ["b",
                // null, "a"] becomes [null, "a", "b"].
                Collections.sort(speakerIdsList, new Comparator<String>()
                {
                    @Override
                    public int compare(String key1, String key2)
                    {
                        if (key1 == null)
                        {
                            return key2 == null ? 0 : -1;
                        }
                        if (key2 == null)
                        {
                            return 1;
                        }
                        return key1.compareTo(key2);
                    }
                });

                DebugLog.w(QuestionsListFragment.this,"onDataChange questionsListSize:" + (questionsList == null ? 0 : questionsList.size()) + "***");
                updateUI();
            }
            else
            {
                // A null map makes updateUI hide the list.
                questionsMap = null;
                speakerIdsList = new ArrayList<>();
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            // Leaves the previous data in place and just re-renders, which also stops the refresh
            // spinner.
            updateUI();
        }

        private void addQuestionToList(DataSnapshot dataSnapshot)
        {
            // Snapshots that Question.parse cannot turn into a question come back null and are
            // skipped.
            Question question = Question.parse(dataSnapshot);
            if (question != null)
            {
                DebugLog.w(QuestionsListFragment.this, "onDataChange questionItem " +
                        "questionSpeakerId:" + question.getSpeakerId() +
                        "|questionAgendaId:" + question.getAgendaId() + "|questionAsker:" +
                        question.getAsker() + "***");

                // Include if speakerId is empty
                // Else, always return true if questionItem.getSpeakerId() is the same as speakerId
                boolean includeQuestionItem = !FormatUtility.isValidTrim(speakerId) || question != null && question.getSpeakerId() != null && question.getSpeakerId().contentEquals(speakerId);
                // With speakerId "s1", a question from "s1" is kept and one with a null or
                // different speaker is dropped; with an empty speakerId every parsed question is
                // kept.
                if (includeQuestionItem)
                {
                    // Appends to the existing list for this speaker; the put below stores the same
                    // list back under the key.
                    if (questionsMap.containsKey(question.getSpeakerId()))
                    {
                        questionsList = questionsMap.get(question.getSpeakerId());
                        questionsList.add(question);
                        questionsMap.remove(question.getSpeakerId());
                    }
                    else
                    {
                        questionsList = new ArrayList<>();
                        questionsList.add(question);
                    }

                    questionsMap.put(question.getSpeakerId(), questionsList);


                    // Keeps the ids distinct so each speaker gets exactly one section.
                    if (!speakerIdsList.contains(question.getSpeakerId()))
                    {
                        speakerIdsList.add(question.getSpeakerId());
                    }
                }
            }
        }
    };

    /**
     * The bundle is expected to carry the agenda id and speaker id keys read in onCreate.
     */
    public static Fragment getNewInstance(Bundle bundle)
    {
        Fragment fragment = new QuestionsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public QuestionsListFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the host activity is finished and both ids stay null.
        if (bundle == null)
        {
            getActivity().finish();
        }
        else
        {
            agendaId = bundle.getString("com.mellavo.eesy.EXTRA_KEY_ID", "");
            speakerId = bundle.getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "");
            // The timestamp is only recorded when viewing a single agenda.
            if (FormatUtility.isValidTrim(agendaId))
            {
                PreferencesWrapper.setTimestamp(getActivity());
            }
        }

        // The item name is the event code and agenda id joined by an underscore, so an empty
        // agenda id leaves just the code and the underscore.
        AnalyticsUtils.sendEvent("view_question_list", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + agendaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.container_questions_list, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is disabled, so the layout serves only as a loading indicator that code
        // switches on and off.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);


        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The spinner stays on until the first listener callback reaches updateUI.
        swipeRefreshLayout.setRefreshing(true);
        DebugLog.w(this,"agendaId:" + agendaId + "***");
        if (FormatUtility.isValidTrim(agendaId))
        {
            questionsDatabaseReference = Question.addListener(contentDatabaseReference, agendaId, questionsValueListener);
        }
        else
        {
            questionsDatabaseReference = Question.addListener(contentDatabaseReference, questionsValueListener);
        }

    }

    @Override
    public void onStop()
    {
        // This is null if onStart never attached a listener.
        if (questionsDatabaseReference != null)
        {
            questionsDatabaseReference.removeEventListener(questionsValueListener);
        }
        super.onStop();
    }

    protected void updateUI()
    {
        // A null or empty map hides the list instead of showing an empty adapter.
        if (questionsMap != null && !questionsMap.isEmpty())
        {
            recyclerView.setVisibility(View.VISIBLE);
            // Sections are removed first; otherwise every new snapshot would append duplicate
            // sections.
            sectionedRecyclerViewAdapter.removeAllSections();
            for (String key: speakerIdsList)
            {
                List<Question> questionsList = questionsMap.get(key);
                // Titles separate speakers only when all speakers are shown; when filtered to one
                // speaker, the single section has no title.
                boolean showTitle = !FormatUtility.isValidTrim(speakerId);
                QuestionSection questionSection;
                if (showTitle)
                {
                    questionSection = new QuestionSection(questionsList, true);
                }
                else
                {
                    questionSection = new QuestionSection(questionsList);
                }

                sectionedRecyclerViewAdapter.addSection(questionSection);
            }

            sectionedRecyclerViewAdapter.notifyDataSetChanged();
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
        }

        // Runs in both branches, so every callback ends the loading state.
        swipeRefreshLayout.setRefreshing(false);
    }
}
