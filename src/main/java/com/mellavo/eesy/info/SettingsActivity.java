/*
 * Shows the settings screen: a preference list in a toolbar container plus a delete-account
 * button. After confirmation, deleting removes the current Firebase user; on success the app
 * restarts at SplashActivity, and on failure the user is signed out and post-logout handling runs.
 * The nested fragment loads preferences from XML and reports notification toggles to analytics. It
 * also handles the logout and exit-event items, each behind a confirmation dialog. The static
 * isSettingVisible flag is true from the fragment's onStart until its onDestroy, and other code
 * can read it through the static getter.
 */
package com.mellavo.eesy.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesy.welcome.SplashActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;

public class SettingsActivity extends FirebaseActivity {
    private static final String TAG = "SETTING_ACT";
    /**
     * Shared by every instance, not per activity. It is not reset in onStop, so it stays true
     * while the fragment is stopped but not yet destroyed.
     */
    public static boolean isSettingVisible = false;
    private Button btnDeleteUser;

    public static boolean isIsSettingVisible() {
        return isSettingVisible;
    }

    public static void setIsSettingVisible(boolean isSettingVisible) {
        SettingsActivity.isSettingVisible = isSettingVisible;
    }

    @Override
    public void eventOutput(Event output) {

    }

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_settings));

        initProps();

        // Uses the framework getFragmentManager rather than a support manager, because
        // android.preference.PreferenceFragment is a framework fragment.
        SettingsFragment settFrag = new SettingsFragment();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, settFrag).commit();

        // Shown regardless of the visibility set in the layout.
        btnDeleteUser.setVisibility(View.VISIBLE);
        btnDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only from the positive button; cancel just dismisses and leaves
                // the account untouched.
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(R.string.delete_profile_title)
                        .setMessage(v.getContext().getString(R.string.confirm_delete_profile))
                        .setPositiveButton(getString(R.string.delete_profile), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteProfile();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }//end method onClick
                        })
                        .show();
            }
        });
    }
    private void initProps() {
        btnDeleteUser = (Button) findViewById(R.id.delete_account);
    }

    /**
     * Deletes the signed-in Firebase account through authUtils, which this class uses without
     * declaring. The result arrives asynchronously through the task listeners, not as a return
     * value.
     */
    private void deleteProfile() {

        FirebaseUser user = authUtils.getCurrentUser();
        Log.d(TAG,"user:"+user.getDisplayName());
        // both listeners observe the same delete request
        Task<Void> deleteTask = user.delete();
        // A complete listener fires for both success and failure, so both branches are handled
        // here. The separate failure listener below only logs the exception. Both listeners hang
        // off one Task, so the delete request is sent once.
        deleteTask
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "delete account success");
                            restartApp();
                        } else {
                            Log.d(TAG, "delete account failed");
                            // On a failed delete the user is signed out instead of being left
                            // signed in. The post-logout step runs only from the sign-out
                            // callback, after the sign-out has finished.
                            authUtils.doFirebaseSignOut(SettingsActivity.this, new AuthUtils.OnSignOutListener() {
                                @Override
                                public void onPostLogout() {
                                    AppUtils.doPostLogout(SettingsActivity.this);
                                }
                            });
                        }
                    }
                });

        deleteTask
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "error: " + e.getMessage());
                    }
                });

    }

    /**
     * finishAffinity closes this activity and those below it in the task with the same affinity,
     * so Back cannot return to settings after the restart.
     */
    private void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    public static class SettingsFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

        @Override
        public void onStart() {
            super.onStart();
            Log.d(TAG, "onStart");

            // Marks settings as visible once the fragment starts; the flag returns to false only
            // in onDestroy.
            isSettingVisible = true;
            setIsSettingVisible(isSettingVisible);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // Guards the null view that onCreateView may return before the background is painted
            // white.
            if (view != null) {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
            return view;
        }

        @Override
        public void onCreate(Bundle savedInstances) {
            super.onCreate(savedInstances);
            DebugLog.w(getActivity(), "Preference ELSE");
            // Must come before the findPreference calls below, which would return null if the XML
            // were not yet loaded.
            addPreferencesFromResource(R.xml.settings_org_emg_pref);
            // Paired with the unregister call in onDestroy; the listener stays active for the
            // fragment's whole life.
            PreferencesWrapper.registerPreferenceChangeListener(getActivity(), this);

            Preference exitEvent = getPreferenceScreen().findPreference("pref_key_exit_event");
            // Both the exit-event and logout items route their clicks to this fragment's
            // onPreferenceClick.
            exitEvent.setOnPreferenceClickListener(this);
            getPreferenceScreen().findPreference("pref_key_logout").setOnPreferenceClickListener(this);

        }

        @Override
        public void setMenuVisibility(boolean menuVisible) {
            super.setMenuVisibility(menuVisible);
            Log.d(TAG, "menuVisible:" + menuVisible);

        }

        @Override
        public void onDestroy() {
            // Unregistered before super.onDestroy, while getActivity() can still supply the
            // context.
            PreferencesWrapper.unRegisterPreferenceChangeListener(getActivity(), this);
            super.onDestroy();

            isSettingVisible = false;
            setIsSettingVisible(isSettingVisible);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the push-notification toggle is reported; the stored event code is sent as the
            // item name.
            if ("pref_key_pushnotif".equals(key)) {
                AnalyticsUtils.sendEvent("toggle_notification", "item_name", PreferencesWrapper.getEventCode(getActivity()));
            }
        }

        @Override
        public boolean onPreferenceClick(Preference pref) {
            String preferenceKey = pref.getKey();
            DebugLog.w(getActivity(), "onPreferenceClick preferenceKey:" + preferenceKey + "***");

            // A switch on a String throws NullPointerException for a null key. Clicks are expected
            // only from the two preferences wired in onCreate.
            switch (preferenceKey) {
                case "pref_key_logout":
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.confirm_logout))
                            .setPositiveButton(getActivity().getString(R.string.logout), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Order: analytics first, then stored event data is cleared,
                                    // then Firebase sign-out. Post-logout handling waits for the
                                    // sign-out callback.
                                    AnalyticsUtils.sendEvent("logout");
                                    // clear all stored event data
                                    PreferencesWrapper.clearAllEventData(getActivity());

                                    ((SettingsActivity) getActivity()).authUtils.doFirebaseSignOut(getActivity(), new AuthUtils.OnSignOutListener() {
                                        @Override
                                        public void onPostLogout() {
                                            AppUtils.doPostLogout(getActivity());
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }//end method onClick
                            })
                            .show();

                    // True marks the click as handled. The dialog is asynchronous, so this returns
                    // before the user chooses an option.
                    return true;
                case "pref_key_exit_event":
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.confirm_exit_event))
                            .setPositiveButton(getActivity().getString(R.string.exit_event), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String eventCode = PreferencesWrapper.getEventCode(getActivity());
                                    // The analytics event, data clearing and cache cleanup happen
                                    // only when the stored code passes FormatUtility.isValidTrim;
                                    // otherwise only the code list is launched.
                                    if (FormatUtility.isValidTrim(eventCode)) {
                                        AnalyticsUtils.sendEvent("exit_event", "item_name", eventCode);
                                        PreferencesWrapper.clearAllEventData(getActivity());
                                        // Cleans the app cache directory with an argument of 3;
                                        // the returned string is only logged.
                                        String resultString = Utilities.deleteOldCachedFiles(getActivity().getCacheDir(),3);
                                        DebugLog.e(getActivity(),"DeleteCachedFiles resultString:"+resultString+"#######");
                                    }

                                    // Runs whether or not a valid event code was found.
                                    AppUtils.launchCodeList(getActivity());

                                }
                            })
                            .setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }//end method onClick
                            })
                            .show();

                    return true;
                default:
                    DebugLog.w(SettingsActivity.class.getSimpleName(), "Preference not recognized");
                    // Returning false leaves an unrecognised click to default preference handling.
                    return false;

            }

        }
    }
}
