/*
 * One section for a SectionedRecyclerViewAdapter: a header row showing the label, followed by
 * item_agenda rows for a list of Agenda. ChildViewHolder.bind fills each row with the program
 * title and an optional date/time range, venue and track, and applies the divider rule. Clicks go
 * to the listener set through setItemListener. That listener is handed to each row at bind time,
 * so rows already bound keep the earlier value until they are bound again.
 */
package com.mellavo.eesy.expert;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class ExpertAgendaSection extends StatelessSection {

    private String label;
    private List<Agenda> itemList;
    private ListAction.OnItemListener<Agenda> listener;

    private Context context;

    public ExpertAgendaSection(Context context, String label, List<Agenda> itemList) {
        // The header and item layout ids tell the library which layouts to inflate for this
        // section's rows.
        super(R.layout.item_header, R.layout.item_agenda);

        this.context = context;
        this.label = label;
        this.itemList = itemList;
    }

    public void setItemListener(ListAction.OnItemListener<Agenda> listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list gives zero items, leaving a header-only section.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    /**
     * The position is used directly as the index into itemList, and the list size is passed so the
     * row can tell whether it is last.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChildViewHolder) holder).bind(itemList.get(position), position, itemList.size(), listener, context );
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((HeaderViewHolder) holder).bind(label);
    }


    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private TextView tvVenue;
        private TextView tvTime;
        private TextView tvTrack;
        private View divider;

        public ChildViewHolder(View view) {
            super(view);

            this.tvLabel = view.findViewById(R.id.tv_title);
            this.tvVenue = view.findViewById(R.id.tv_room);
            this.tvTime = view.findViewById(R.id.tv_time);
            this.tvTrack = view.findViewById(R.id.tv_track);
            this.divider = view.findViewById(R.id.divider);
        }

        public void bind(final Agenda agenda, int position, int totalSize, final ListAction.OnItemListener<Agenda> listener, Context context) {
            try {
                this.tvLabel.setText(agenda.program);
                // Re-enabled on every bind so a recycled view never stays disabled.
                itemView.setEnabled(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(agenda);
                    }
                });

                // The time is shown only for a positive start. An end of -1 means no end, so the
                // start is used for both ends of the range. The flags give an abbreviated date and
                // time without the year.
                if (agenda.getTimeStart() > 0) {
                    long timeEnd = agenda.getTimeEnd() == -1 ? agenda.getTimeStart() : agenda.getTimeEnd();
                    String timeRange = TimeUtils.formatDate(context, agenda.getTimeStart(),
                            timeEnd, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME);
                    tvTime.setText(timeRange);
                    tvTime.setVisibility(View.VISIBLE);
                } else {
                    tvTime.setVisibility(View.GONE);
                }

                // Hidden when the venue is missing or its name is empty; the explicit GONE also
                // clears a recycled row.
                if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
                    tvVenue.setText(agenda.venue.name);
                    tvVenue.setVisibility(View.VISIBLE);
                } else {
                    tvVenue.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(agenda.track)) {
                    tvTrack.setText(agenda.track);
                    tvTrack.setVisibility(View.VISIBLE);
                } else {
                    tvTrack.setVisibility(View.GONE);
                }

                // Divider rule, for example with 3 items: position 2 is always hidden, and
                // position 0 or 1 is hidden when its schedType is CONSECUTIVE_SCHED and visible
                // otherwise.
                int lastIndex = totalSize - 1;
                if (position == lastIndex) {
                    divider.setVisibility(View.GONE);
                } else if (position != lastIndex && agenda.schedType == Agenda.CONSECUTIVE_SCHED){
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

            } catch (IllegalStateException e) {
                // do nothing
            }

        }
    }

    /**
     * Binds only the section label into the header row's tv_label.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;

        public HeaderViewHolder(View view) {
            super(view);

            this.tvLabel = view.findViewById(R.id.tv_label);
        }

        public void bind(String label) {
            tvLabel.setText(label);
        }
    }
}
