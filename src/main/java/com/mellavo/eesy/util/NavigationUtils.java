/*
 * Builds the app's two navigation menus from stored preferences. getInfoNavigation walks a fixed
 * default order of INFO_NAV entries and reads each entry's enabled flag, billing rank and label
 * through PreferencesWrapper. It stores the rank and label on the enum constant itself, drops
 * disabled entries and sorts the rest by rank. getProfileNavigation filters PROFILE_NAV the same
 * way, using boolean flags in the default SharedPreferences, and does not sort. Because enum
 * constants are singletons, the values getInfoNavigation writes are shared by every caller and
 * persist between calls.
 */
package com.mellavo.eesy.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.mellavo.eesy.R;
import com.mellavo.eesy.awardee.AwardeeActivity;
import com.mellavo.eesy.company.CompaniesActivity;
import com.mellavo.eesy.engagement.EngagementActivity;
import com.mellavo.eesy.expert.ExpertActivity;
import com.mellavo.eesy.info.AboutEventActivity;
import com.mellavo.eesy.info.AboutGanAppActivity;
import com.mellavo.eesy.info.AboutMellavoActivity;
import com.mellavo.eesy.material.MaterialFragment;
import com.mellavo.eesy.profile.MySchedFragment;
import com.mellavo.eesy.profile.QrProfileFragment2;
import com.mellavo.eesy.questions.QuestionsAgendaActivity;
import com.mellavo.eesy.survey.SurveyActivity;
import com.mellavo.eesy.ui.WebActivity;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NavigationUtils {

    /**
     * Info entries use keys in threes: an enabled flag (enable_info_*), a display label and a
     * billing rank, and getInfoNavigation reads each trio in its switch.
     */
    public static final String TAG_STATUS_QUESTIONS             = "enable_info_questions";
    public static final String TAG_TITLE_QUESTIONS              = "info_questions_title";
    public static final String TAG_BILLING_QUESTIONS            = "info_billing_questions";

    public static final String TAG_STATUS_EXPERTS               = "enable_info_experts";
    public static final String TAG_TITLE_EXPERTS                = "info_experts_title";
    public static final String TAG_BILLING_EXPERTS              = "info_billing_experts";

    public static final String TAG_STATUS_PARTNERS              = "enable_info_partners";
    public static final String TAG_TITLE_PARTNERS               = "info_partners_title";
    public static final String TAG_BILLING_PARTNERS             = "info_billing_partners";

    public static final String TAG_STATUS_EXHIBITORS            = "enable_info_exhibitors";
    public static final String TAG_TITLE_EXHIBITORS             = "info_exhibitors_title";
    public static final String TAG_BILLING_EXHIBITORS           = "info_billing_exhibitors";

    public static final String TAG_STATUS_AWARDEES              = "enable_info_awardees";
    public static final String TAG_TITLE_AWARDEES               = "info_awardess_title";
    public static final String TAG_BILLING_AWARDEES             = "info_billing_awardees";

    public static final String TAG_STATUS_ABOUT_EVENT           = "enable_info_about_event";
    public static final String TAG_TITLE_ABOUT_EVENT            = "info_about_event_title";
    public static final String TAG_BILLING_ABOUT_EVENT          = "info_billing_about_event";

    public static final String TAG_STATUS_ABOUT_GANAPP          = "enable_info_about_ganapp";
    public static final String TAG_TITLE_ABOUT_GANAPP           = "info_about_ganapp_title";
    public static final String TAG_BILLING_ABOUT_GANAPP         = "info_billing_about_ganapp";

    public static final String TAG_STATUS_ABOUT_MELLAVO       = "enable_info_about_mellavo";
    public static final String TAG_TITLE_ABOUT_MELLAVO        = "info_about_mellavo_title";
    public static final String TAG_BILLING_ABOUT_MELLAVO      = "info_billing_about_mellavo";

    public static final String TAG_STATUS_EVENT_FEEDBACK        = "enable_info_event_feedback";
    public static final String TAG_TITLE_FEEDBACK               = "info_event_feedback_title";
    public static final String TAG_BILLING_EVENT_FEEDBACK       = "info_billing_event_feedback";

    public static final String TAG_STATUS_POLICY                = "enable_info_privacy_policy";
    public static final String TAG_TITLE_PRIVACY                = "info_privacy_title";
    public static final String TAG_BILLING_POLICY               = "info_billing_privacy_policy";

    public static final String TAG_STATUS_TOS                   = "enable_info_terms_of_use";
    public static final String TAG_TITLE_TERMS                  = "info_terms_title";
    public static final String TAG_BILLING_TOS                  = "info_billing_terms_of_use";

    public static final String TAG_STATUS_SURVEY                = "enable_info_survey";
    public static final String TAG_TITLE_SURVEY                 = "info_survey_title";
    public static final String TAG_BILLING_SURVEY               = "info_billing_survey";

    public static final String TAG_STATUS_ENGAGEMENT            = "enable_info_engagement";
    public static final String TAG_TITLE_ENGAGEMENT             = "info_engagement_title";
    public static final String TAG_BILLING_ENGAGEMENT           = "info_billing_engagement";

    /**
     * getProfileNavigation reads the QR, schedule and materials keys from the default
     * SharedPreferences, and a missing key counts as enabled.
     */
    public static final String TAG_PROFILE_QR                   = "enable_profile_qr";
    public static final String TAG_PROFILE_MYSCHED              = "enable_profile_mysched";
    public static final String TAG_PROFILE_MATERIALS            = "enable_profile_materials";
    public static final String TAG_PROFILE_LOGOUT               = "enable_profile_logout";

    public static final String TAG_SNS_LOGIN                    = "enable_login_via_sns";


    /**
     * One entry of the info menu, pairing a fixed Activity class with a billing rank and a label
     * that getInfoNavigation fills in at run time. PARTNERS and EXHBITORS share CompaniesActivity,
     * and FEEDBACK, POLICY and TERMS share WebActivity, so the class alone does not tell these
     * entries apart.
     */
    public enum INFO_NAV {
        EXPERT(ExpertActivity.class),
        PARTNERS(CompaniesActivity.class),
        EXHBITORS(CompaniesActivity.class),
        AWARDEES(AwardeeActivity.class),
        ABOUT_EVENT(AboutEventActivity.class),
        ABOUT_GANAPP(AboutGanAppActivity.class),
        ABOUT_MELLAVO(AboutMellavoActivity.class),
        FEEDBACK(WebActivity.class), // Feedback/ survey
        POLICY(WebActivity.class),
        TERMS(WebActivity.class),
        SURVEY(SurveyActivity.class),
        QUESTIONS(QuestionsAgendaActivity.class),
        ENGAGEMENT(EngagementActivity.class);

        /**
         * Sort key for the menu, starting at 0 for each constant. getInfoNavigation overwrites it
         * only when the stored rank is neither -1 nor 0, so a rank from an earlier call survives
         * later calls that read 0 or -1.
         */
        private long billing;

        /**
         * getInfoNavigation sets this on every pass for each entry in the default order, including
         * entries that are then left out as disabled.
         */
        private String title;
        private Class classToLaunch;

        INFO_NAV(Class classToLaunch){
            this.classToLaunch = classToLaunch;
        }

        public long getBilling() {
            return billing;
        }

        /**
         * Changes the shared enum constant, so every list holding this entry sees the new rank.
         */
        public void setBilling(long billing) {
            this.billing = billing;
        }

        public String getTitleSrc() {
            return title;
        }

        public void setTitleSrc(String title) {
            this.title = title;
        }

        public Class getClassToLaunch() {
            return classToLaunch;
        }
    }

    /**
     * Order in which entries are examined. Collections.sort is stable, so entries with equal
     * billing keep this relative order in the returned list.
     */
    private static final INFO_NAV[] DEFAULT_INFO_NAVIGATION = new INFO_NAV[] {
            INFO_NAV.QUESTIONS,
            INFO_NAV.EXPERT,
            INFO_NAV.PARTNERS,
            INFO_NAV.EXHBITORS,
            INFO_NAV.AWARDEES,
            INFO_NAV.ABOUT_EVENT,
            INFO_NAV.ABOUT_GANAPP,
            INFO_NAV.ABOUT_MELLAVO,
            INFO_NAV.FEEDBACK,
            INFO_NAV.POLICY,
            INFO_NAV.TERMS,
            INFO_NAV.SURVEY,
            INFO_NAV.ENGAGEMENT
    };

    /**
     * Returns the enabled info entries sorted by ascending billing. For each entry it reads the
     * rank, flag and label with that entry's own keys, passing a bundled string resource as the
     * label default, so the Context must be able to resolve those resources.
     */
    public static List<INFO_NAV> getInfoNavigation(Context context){
        List<INFO_NAV> list = new ArrayList<>();
        // Every switch branch reassigns this before it is tested, so no value carries over from
        // one entry to the next.
        boolean activeNav = true;
        for(INFO_NAV nav : DEFAULT_INFO_NAVIGATION){
            // -1 means no rank was read; only a rank other than -1 and 0 is copied onto the
            // constant.
            long billing = -1;
            switch (nav){
                case EXPERT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EXPERTS);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EXPERTS);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_EXPERTS, context.getString(R.string.navigation_speaker)));
                    break;

                case PARTNERS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_PARTNERS);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_PARTNERS);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_PARTNERS, context.getString(R.string.navigation_partner)));
                    break;

                case EXHBITORS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EXHIBITORS);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EXHIBITORS);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_EXHIBITORS, context.getString(R.string.navigation_exhibitor)));
                    break;

                case AWARDEES:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_AWARDEES);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_AWARDEES);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_AWARDEES, context.getString(R.string.navigation_awardee)));
                    break;

                case ABOUT_EVENT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_EVENT);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_EVENT);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ABOUT_EVENT, context.getString(R.string.navigation_about_event)));
                    break;

                case ABOUT_GANAPP:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_GANAPP);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_GANAPP);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ABOUT_GANAPP, context.getString(R.string.navigation_about_ganapp)));
                    break;

                case ABOUT_MELLAVO:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_MELLAVO);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_MELLAVO);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ABOUT_MELLAVO, context.getString(R.string.navigation_about_mellavo)));
                    break;

                case FEEDBACK:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EVENT_FEEDBACK);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EVENT_FEEDBACK);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_FEEDBACK, context.getString(R.string.navigation_event_feedback)));
                    break;

                case POLICY:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_POLICY);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_POLICY);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_PRIVACY, context.getString(R.string.privacy)));
                    break;

                case TERMS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_TOS);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_TOS);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_TERMS, context.getString(R.string.terms)));
                    break;

                case SURVEY:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_SURVEY);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_SURVEY);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_SURVEY, context.getString(R.string.survey)));
                    break;

                case QUESTIONS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_QUESTIONS);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_QUESTIONS);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_QUESTIONS, context.getString(R.string.navigation_questions)));
                    break;

                case ENGAGEMENT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ENGAGEMENT);
                    activeNav = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ENGAGEMENT);
                    nav.setTitleSrc(PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ENGAGEMENT, context.getString(R.string.navigation_engagement)));
                    break;

                // A constant with no case here is logged and kept in the list, and no rank is read
                // for it.
                default:
                    DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                    activeNav = true;
            }


            // Disabled entries are neither ranked nor listed, although their label was already
            // updated above.
            if(activeNav){
                if(billing != -1 && billing != 0){
                    nav.setBilling(billing);
                }
                list.add(nav);
            }
        }
        // Sorts ascending by billing. For example, QUESTIONS with no rank (0), EXPERT ranked 3 and
        // PARTNERS ranked 1 come out as QUESTIONS, PARTNERS, EXPERT. Constants never given a rank
        // stay at 0 and sort ahead of positive ranks.
        Collections.sort(list, new Comparator<INFO_NAV>() {
            public int compare(INFO_NAV o1, INFO_NAV o2) {
                return (int) o1.getBilling() - (int) o2.getBilling();
            }
        });

        return list;
    }

    /**
     * Profile screens, each tied to a title resource and a Fragment. Each Fragment is built once
     * when the enum class initializes, so getFragment returns the same instance on every call and
     * to every caller.
     */
    public enum PROFILE_NAV {
        QR_PROFILE(R.string.navigation_myinfo, "", new QrProfileFragment2()),
        MY_SCHEDULE(R.string.navigation_myschedule, "", new MySchedFragment()),
        MATERIALS(R.string.navigation_material, "", new MaterialFragment());

        private int titleSrc;
        private String titleString;
        private Fragment fragment;

        PROFILE_NAV(int titleSrc, String titleString, Fragment fragment){
            this.titleSrc = titleSrc;
            this.titleString = titleString;
            this.fragment = fragment;
        }

        public int getLabel() {
            return titleSrc;
        }

        public String getTitleString() {
            return titleString;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    /**
     * Order of the profile list, kept unchanged in the result since nothing sorts it.
     */
    private static final PROFILE_NAV[] DEFAULT_PROFILE_NAVIGATION = new PROFILE_NAV[] {
            PROFILE_NAV.QR_PROFILE,
            PROFILE_NAV.MY_SCHEDULE,
            PROFILE_NAV.MATERIALS
    };

    /**
     * Returns the enabled profile entries in DEFAULT_PROFILE_NAVIGATION order as an array. Each
     * flag is read directly with true as the default, so when no flags are stored all three
     * screens appear. If every flag is false, the result is an empty array.
     */
    public static PROFILE_NAV[] getProfileNavigation(Context context){
        SharedPreferences sharedPreferences = PreferencesWrapper.getDefaultSharedPreferences(context);

        boolean activeNav = true;
        List<PROFILE_NAV> profileNavList = new ArrayList<PROFILE_NAV>();
        for(PROFILE_NAV nav : DEFAULT_PROFILE_NAVIGATION){

            switch (nav){
                case QR_PROFILE:
                    activeNav = sharedPreferences.getBoolean(TAG_PROFILE_QR, true);
                    break;

                case MY_SCHEDULE:
                    activeNav = sharedPreferences.getBoolean(TAG_PROFILE_MYSCHED, true);
                    break;

                case MATERIALS:
                    activeNav = sharedPreferences.getBoolean(TAG_PROFILE_MATERIALS, true);
                    break;

                default:
                    DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                    activeNav = true;
            }

            if(activeNav)
                profileNavList.add(nav);
        }

        // Given an array sized to the list, toArray fills and returns that same array.
        return profileNavList.toArray(new PROFILE_NAV[profileNavList.size()]);
    }
}
