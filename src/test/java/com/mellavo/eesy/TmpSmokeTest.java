package com.mellavo.eesy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.agenda.AgendaExpertSection;
import com.mellavo.eesy.agenda.AgendaSection;
import com.mellavo.eesy.agenda.BannerSection;
import com.mellavo.eesy.authentication.*;
import com.mellavo.eesy.company.CompanyProfileActivity;
import com.mellavo.eesy.data.model.*;
import com.mellavo.eesy.feedback.ShowPollItemImage;
import com.mellavo.eesy.questions.*;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.map.VenueAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.Realm;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Test
    public void hosts() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        assertNotNull(app.openContentManager());
        assertNull(MainApp.getContentDatabaseReference());
        try { android.app.Activity a0 = Robolectric.buildActivity(CompanyProfileActivity.class, new Intent().putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/partner")).create().get(); new android.widget.ProgressBar(a0); System.out.println("PB first firebaseactivity ok"); } catch (Throwable t) { System.out.println("PB first firebaseactivity FAILED " + t); t.printStackTrace(System.out); }
        for (Class<? extends android.app.Activity> k : Arrays.asList(LoginActivity.class, RegisterActivity.class, CodeListActivity.class)) {
            try { ActivityController<? extends android.app.Activity> x = Robolectric.buildActivity(k).setup();
              System.out.println("HOST " + k.getSimpleName() + " " + ((androidx.fragment.app.FragmentActivity) x.get()).getSupportFragmentManager().findFragmentById(R.id.main_container) + " title " + ((androidx.appcompat.app.AppCompatActivity) x.get()).getSupportActionBar().getTitle());
            } catch (Throwable t) { System.out.println("HOST " + k.getSimpleName() + " FAILED " + t); }
        }
        try { new android.widget.ProgressBar(Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get()); System.out.println("PB appcompat ok"); } catch (Throwable t) { System.out.println("PB appcompat FAILED " + t); }
        try { new android.widget.ProgressBar(app); System.out.println("PB app ok"); } catch (Throwable t) { System.out.println("PB app FAILED " + t); }
        MainApp.setContentDatabaseReference("GANAPP/ABC123");
        Intent qi = new Intent(app, QuestionsListActivity.class).putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "a1");
        ActivityController<QuestionsListActivity> q = Robolectric.buildActivity(QuestionsListActivity.class, qi).setup();
        assertTrue(q.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof QuestionsListFragment);
        Intent qa = new Intent(app, QuestionsAgendaActivity.class).putExtra("com.mellavo.eesy.EXTRA_TITLE", "Qs").putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "question");
        ActivityController<QuestionsAgendaActivity> qa2 = Robolectric.buildActivity(QuestionsAgendaActivity.class, qa).setup();
        assertEquals("Qs", qa2.get().getSupportActionBar().getTitle());
        Intent ci = new Intent(app, CompanyProfileActivity.class).putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/exhibitor").putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "c1");
        ActivityController<CompanyProfileActivity> cp = Robolectric.buildActivity(CompanyProfileActivity.class, ci).setup();
        System.out.println("CTITLE " + cp.get().getSupportActionBar().getTitle());
        ActivityController<CompanyProfileActivity> c = cp;
        try { new android.widget.ProgressBar(cp.get()); System.out.println("PB firebaseactivity ok"); } catch (Throwable t) { System.out.println("PB firebaseactivity FAILED " + t); }

        // sections
        Agenda ag = new Agenda(); ag.id = "a1"; ag.program = "Talk"; ag.track = "T"; ag.timeStart = "1714521600000";
        Expert ex = new Expert(); ex.id = "e1"; ex.name = "Ann"; ex.role = "Speaker"; ex.affiliation = "X";
        ag.expert = new ArrayList<>(Collections.singletonList(ex));
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(rr -> { MyAgenda m = rr.createObject(MyAgenda.class); m.setId("a1"); RatingExpert re = rr.createObject(RatingExpert.class); re.setSessionId("a1"); re.setExpertId("e1"); });
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        BannerSection b = new BannerSection(app, R.layout.item_banner); b.setImageUrl(null);
        adapter.addSection("banner", b);
        AgendaSection s = new AgendaSection(new ArrayList<>(Collections.singletonList(ag)), realm);
        s.setSectionTime(1714521600000L, 1714525200000L);
        final List<String> clicks = new ArrayList<>();
        s.setItemListener(item -> clicks.add("item:" + item.id));
        adapter.addSection(s);
        AgendaExpertSection es = new AgendaExpertSection("Speakers", ag, "", realm, new ListAction.OnExpertItemListener() {
            public void onViewProfile(Expert e) { clicks.add("view:" + e.id); }
            public void onAskExpertQuestion(Expert e) { clicks.add("ask:" + e.id); }
            public void onRateExpert(String id, String name) { clicks.add("rate:" + id + name); }
        });
        es.updateDataList(ex);
        adapter.addSection("Speaker", es);
        Question qq = new Question("a1", "Bob", "b@x", "Why?", "e1", "Ann", "1", System.currentTimeMillis() / 1000 - 120, "Talk");
        adapter.addSection(new QuestionSection(new ArrayList<>(Collections.singletonList(qq)), true));
        adapter.addSection(new QuestionSection(new ArrayList<>(Collections.singletonList(qq))));
        RecyclerView rv = new RecyclerView(c.get());
        rv.setLayoutManager(new LinearLayoutManager(c.get()));
        rv.setAdapter(adapter);
        c.get().setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        System.out.println("COUNT " + adapter.getItemCount() + " children " + rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            dump(v, sb);
            System.out.println("ROW " + i + ": " + sb);
        }
        rv.getChildAt(2).performClick();
        rv.getChildAt(4).performClick();
        rv.getChildAt(4).findViewById(R.id.btn_ask_expert).performClick();
        rv.getChildAt(4).findViewById(R.id.btn_rate_expert).performClick();
        System.out.println("CLICKS " + clicks + " rated " + rv.getChildAt(4).findViewById(R.id.btn_rate_expert).isSelected());

        Venue v1 = new Venue(); v1.name = "Hall A"; Venue v2 = new Venue(); v2.name = "Hall B";
        VenueAdapter va = new VenueAdapter(c.get(), Arrays.asList(v1, v2));
        System.out.println("VENUE " + ((android.widget.TextView) va.getView(1, null, new FrameLayout(c.get()))).getText());

        ShowPollItemImage.show(c.get(), "");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DIALOG " + c.get().getSupportFragmentManager().findFragmentByTag(ShowPollItemImage.TAG) + " backstack " + c.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView) sb.append("[").append(((android.widget.TextView) v).getText()).append("]");
        if (v instanceof android.widget.ImageView) sb.append("{img}");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), sb);
    }
}
