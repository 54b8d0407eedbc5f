package com.mellavo.eesy.profile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.home.MainActivity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** My Schedule: the sessions I bookmarked, in time order; a bookmark of a session gone from the agenda is dropped. */
@RunWith(RobolectricTestRunner.class)
public class MySchedFragmentTest {
    static {
        System.setProperty("firebase.database.seed", ProfileTab.SEED);
    }

    @Test
    public void bookmarkedSessionsInTimeOrder() {
        ProfileTab.signIn();
        // bookmarks as the session screen stores them, latest session first; ag99 is no longer in the agenda
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (String id : new String[] {"ag03", "ag99", "ag01"}) {
                MyAgenda.createOrReturn(r, id);
            }
        });
        MainActivity main = ProfileTab.open().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestData.idle();

        RecyclerView list = ProfileTab.page(main, MySchedFragment.class).getView().findViewById(R.id.recyclerview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        assertEquals(List.of("Opening Keynote", "Panel: The Future"), titles);
        assertEquals(0, realm.where(MyAgenda.class).equalTo("id", "ag99").count());
        // a session moved to another time keeps its bookmark
        MainApp.getContentDatabaseReference().child("agenda/ag01/time").setValue(1741690000000L);
        TestData.idle();
        assertEquals(1, realm.where(MyAgenda.class).equalTo("id", "ag01").count());
        // the bookmark of a session removed while the list is open is dropped
        MainApp.getContentDatabaseReference().child("agenda/ag03").setValue(null);
        TestData.idle();
        assertEquals(0, realm.where(MyAgenda.class).equalTo("id", "ag03").count());
        realm.close();
    }
}
