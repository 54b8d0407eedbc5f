/*
 * Section of a day's schedule: the sessions that start at one time, under a header with the time
 * range (marked while it is ongoing). Given the event Realm, a session bookmarked in My Schedule
 * shows the bookmark icon.
 */
package com.mellavo.eesy.agenda;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.List;

/**
 * Each row comes from dataList in order, and the header comes from the times given to
 * setSectionTime. The bookmark state is not stored: each time a row is bound, isBookmarked queries
 * the Realm passed in. The sectioned adapter calls getContentItemsTotal and the bind methods, and
 * this class only maps its data onto the holders.
 */
public class AgendaSection extends StatelessSection {

    private List<Agenda> dataList;
    private Realm realm;
    private ListAction.OnItemListener<Agenda> listener;
    /**
     * startTime and endTime stay 0 until setSectionTime runs; the header reads them whenever it is
     * bound, so set them before the section is shown or rebind afterwards.
     */
    private long startTime;
    private long endTime;

    public AgendaSection(List<Agenda> data) {
        // Without a Realm, isBookmarked returns false for every row, so the bookmark icon is never
        // shown.
        this(data, null);
    }

    public AgendaSection(List<Agenda> data, Realm realm) {
        // The two layouts are the header (item_header) and the rows (item_agenda), so this section
        // always has a header row.
        super(R.layout.item_header, R.layout.item_agenda);
        this.dataList = data;
        this.realm = realm;
    }

    public void setSectionTime(long start, long end) {
        startTime = start;
        endTime = end;
    }

    public void setItemListener(ListAction.OnItemListener<Agenda> itemListener) {
        listener = itemListener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as zero rows, which leaves only the header; onBindItemViewHolder is
        // then never called with a position.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    /**
     * The list size goes to the row so that it can tell whether it is the last one, for the
     * divider. The bookmark query runs again each time the row is bound.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChildViewHolder) holder).bind(dataList.get(position), position, dataList.size(), listener, isBookmarked(dataList.get(position)));
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * Whether the session is ongoing is worked out only when the header is bound, so the marker
     * changes only when the header is bound again.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((HeaderViewHolder) holder).bind(startTime, endTime);
    }

    /**
     * A row counts as bookmarked when a MyAgenda object has the same id. A null id, a missing
     * Realm or a closed Realm all give false.
     */
    private boolean isBookmarked(Agenda agenda) {
        // Querying a closed Realm throws, so the closed check has to come before the query.
        if (realm == null || realm.isClosed() || agenda.id == null) {
            return false;
        }
        return realm.where(MyAgenda.class).equalTo("id", agenda.id).findFirst() != null;
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private TextView tvTrack;
        private TextView tvVenue;
        private TextView tvTime;
        private ImageView ivBookmark;
        private View divider;

        public ChildViewHolder(View view) {
            super(view);

            tvLabel = view.findViewById(R.id.tv_title);
            tvTrack = view.findViewById(R.id.tv_track);
            tvVenue = view.findViewById(R.id.tv_room);
            tvTime = view.findViewById(R.id.tv_time);
            ivBookmark = view.findViewById(R.id.iv_bookmarked);
            divider = view.findViewById(R.id.divider);
        }

        public void bind(final Agenda agenda, int position, int totalSize, final ListAction.OnItemListener<Agenda> listener, boolean isBookmarked) {
            // An IllegalStateException raised while binding is dropped, and any views already set
            // before it keep their new values.
            try {
                tvLabel.setText(agenda.program);
                // Holders are reused, so enabled and the click listener are set again on every
                // bind rather than relying on an earlier row's state.
                itemView.setEnabled(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(agenda);
                        }
                    }
                });

                // the header shows the time
                tvTime.setVisibility(View.GONE);

                // A null or empty track hides the view. The view is made visible again explicitly
                // because a reused holder may still have it GONE.
                if (!TextUtils.isEmpty(agenda.track)) {
                    tvTrack.setText(agenda.track);
                    tvTrack.setVisibility(View.VISIBLE);
                } else {
                    tvTrack.setVisibility(View.GONE);
                }

                if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
                    tvVenue.setText(agenda.venue.name);
                    tvVenue.setVisibility(View.VISIBLE);
                } else {
                    tvVenue.setVisibility(View.GONE);
                }

                ivBookmark.setVisibility(isBookmarked ? View.VISIBLE : View.GONE);

                // The last row never gets a divider, and neither does a row of the
                // CONSECUTIVE_SCHED type. With three rows, position 2 has no divider, and
                // positions 0 and 1 show one unless their schedType is consecutive.
                int lastIndex = totalSize - 1;
                if (position == lastIndex) {
                    divider.setVisibility(View.GONE);
                } else if (agenda.schedType == Agenda.CONSECUTIVE_SCHED) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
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

        public void bind(long startTime, long endTime) {
            Context context = itemView.getContext();
            tvLabel.setText(TimeUtils.formatDate(context, startTime, endTime, TimeUtils.FLAG_LONG_TIME));

            // The selected state of the header view is switched together with the ongoing label,
            // so a reused header loses the ongoing look once the session is over.
            if (TimeUtils.isSessionOnGoing(startTime, endTime)) {
                itemView.setSelected(true);
                tvDesc.setText(context.getString(R.string.label_ongoing));
                tvDesc.setAllCaps(true);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                itemView.setSelected(false);
                // INVISIBLE rather than GONE keeps the label's space, so the header has the same
                // height whether or not the session is ongoing.
                tvDesc.setVisibility(View.INVISIBLE);
            }
        }
    }
}
