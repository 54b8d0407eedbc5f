/*
 * Section of a session's detail listing its experts of one role (speakers, moderators, ...)
 * under the role as title. A row opens the expert's profile and offers to ask the expert a
 * question and, when the expert is ratable, to rate the expert; the rate action shows as selected
 * once this session's rating of the expert is stored in the event Realm. The signed-in user's own
 * entry (speakerId) offers neither.
 */
package com.mellavo.eesy.agenda;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.data.model.RatingExpert;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AgendaExpertSection extends StatelessSection {

    private String title;
    private Agenda agenda;
    private String speakerId;
    /**
     * Supplied by the caller and not closed here; isRated reads it on every bind and treats a null
     * or closed Realm as not rated.
     */
    private Realm realm;
    private ListAction.OnExpertItemListener listener;
    /**
     * Rows in the order updateDataList added them; the same expert added twice shows twice.
     */
    private List<Expert> dataList = new ArrayList<>();

    public AgendaExpertSection(String title, Agenda agenda, String speakerId, Realm realm, ListAction.OnExpertItemListener listener) {
        // The header is inflated from item_header and each row from item_agenda_expert.
        super(R.layout.item_header, R.layout.item_agenda_expert);
        this.title = title;
        this.agenda = agenda;
        this.speakerId = speakerId;
        this.realm = realm;
        this.listener = listener;
    }

    /**
     * Appends without notifying any adapter, so a row added after binding shows only once the
     * adapter is refreshed.
     */
    public void updateDataList(Expert expert) {
        dataList.add(expert);
    }

    @Override
    public int getContentItemsTotal() {
        // Counts rows only; the header is not part of this number.
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Expert expert = dataList.get(position);
        // An empty or null speakerId matches nothing; with speakerId e7, only the expert whose id
        // is e7 is the own entry.
        boolean isOwnEntry = !TextUtils.isEmpty(speakerId) && speakerId.equals(expert.id);
        ((ChildViewHolder) holder).bind(expert, position == dataList.size() - 1, isOwnEntry, isRated(expert), listener);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((HeaderViewHolder) holder).bind(title);
    }

    private boolean isRated(Expert expert) {
        // Missing ids or an unusable Realm count as not rated rather than failing the bind.
        if (realm == null || realm.isClosed() || agenda == null || agenda.id == null || expert.id == null) {
            return false;
        }
        // A rating counts only for this session: the same expert rated in another session leaves
        // this button unselected. The query runs again on each bind.
        return realm.where(RatingExpert.class)
                .equalTo(RatingExpert.COL_SESSION_ID, agenda.id)
                .equalTo(RatingExpert.COL_EXPERT_ID, expert.id)
                .findFirst() != null;
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView tvName;
        private TextView tvAffiliation;
        private TextView btnAsk;
        private TextView btnRate;
        private View divider;

        public ChildViewHolder(View view) {
            super(view);

            avatar = view.findViewById(R.id.avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvAffiliation = view.findViewById(R.id.tv_affiliation);
            btnAsk = view.findViewById(R.id.btn_ask_expert);
            btnRate = view.findViewById(R.id.btn_rate_expert);
            divider = view.findViewById(R.id.divider);
        }

        /**
         * isLast hides the divider under the section's final row. An IllegalStateException thrown
         * part way keeps what was already set and leaves the rest as the recycled view held it.
         */
        public void bind(final Expert expert, boolean isLast, boolean isOwnEntry, boolean isRated, final ListAction.OnExpertItemListener listener) {
            try {
                tvName.setText(expert.name);
                // Visibility is set in both branches because a recycled row may arrive with the
                // view hidden or shown.
                if (!TextUtils.isEmpty(expert.affiliation)) {
                    tvAffiliation.setText(expert.affiliation);
                    tvAffiliation.setVisibility(View.VISIBLE);
                } else {
                    tvAffiliation.setVisibility(View.GONE);
                }
                AppUtils.applyImageCache(itemView.getContext(), expert.imageLink, avatar, R.drawable.ic_speaker_default, true, null);

                // Listeners are set on every bind so a recycled row acts on the expert it now
                // shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewProfile(expert);
                    }
                });

                // The signed-in user's own entry cannot be asked a question.
                btnAsk.setVisibility(isOwnEntry ? View.GONE : View.VISIBLE);
                btnAsk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAskExpertQuestion(expert);
                    }
                });

                // Rate shows only for another user's ratable entry; its selected state marks a
                // rating already stored for this session.
                btnRate.setVisibility(!isOwnEntry && expert.isRatable ? View.VISIBLE : View.GONE);
                btnRate.setSelected(isRated);
                btnRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the id and name are passed, where the other two actions pass the
                        // whole expert.
                        listener.onRateExpert(expert.id, expert.name);
                    }
                });

                divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
            } catch (IllegalStateException e) {
                // do nothing
            }
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private TextView tvDesc;

        public HeaderViewHolder(View view) {
            super(view);

            tvLabel = view.findViewById(R.id.tv_label);
            tvDesc = view.findViewById(R.id.tv_description);
        }

        /**
         * The header shows the role title only; the description view is hidden on every bind.
         */
        public void bind(String label) {
            tvLabel.setText(label);
            tvDesc.setVisibility(View.GONE);
        }
    }
}
