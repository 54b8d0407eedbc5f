/*
 * Renders a list of MyAgenda entries as one section of a sectioned RecyclerView. Each section has
 * a header showing its time range, marked when that range is ongoing, and one row per entry with
 * track, title and venue. Callers construct it with the data, then set the time range and an
 * OnMyAgendaActionListener before the adapter binds; row taps go to that listener.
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
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class MyAgendaSection extends StatelessSection {

    private Context context;
    private List<MyAgenda> dataList;
    private OnMyAgendaActionListener listener;
    /**
     * Section bounds shown by the header; both stay 0 until setSectionTime is called.
     */
    private long startTime;
    private long endTime;

    public MyAgendaSection(Context context, List<MyAgenda> data) {
        super(R.layout.item_header,R.layout.item_agenda);
        this.context = context;
        dataList = data;
    }

    public void setSectionTime(long start, long end) {
        startTime = start;
        endTime = end;
    }

    public void setItemListener(OnMyAgendaActionListener itemListener) {
        listener = itemListener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list yields an empty section rather than a failure.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Removes by equals from the list passed to the constructor, so the size reported by
     * getContentItemsTotal drops at once.
     */
    public void removeFromList(MyAgenda agenda){
        dataList.remove(agenda);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChildViewHolder itemHolder = (ChildViewHolder)holder;
        // position is the index within this section's items, not the adapter position, so it
        // indexes dataList directly.
        final MyAgenda agenda = dataList.get(position);
        int listSize = dataList.size();

        try {
            // Track and venue rows collapse with GONE when empty, so they take no space.
            if (!TextUtils.isEmpty(agenda.getTrack())) {
                itemHolder.tvTrack.setText(agenda.getTrack());
                itemHolder.tvTrack.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvTrack.setVisibility(View.GONE);
            }
            itemHolder.tvLabel.setText(agenda.getProgram());
            itemHolder.itemView.setEnabled(true);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener is set.
                    if(listener != null){
                        listener.onViewDetail(agenda);
                    }
                }
            });

            if (!TextUtils.isEmpty(agenda.getVenue())) {
                itemHolder.tvVenue.setText(agenda.getVenue());
                itemHolder.tvVenue.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvVenue.setVisibility(View.GONE);
            }

            // The bookmark icon is always hidden in this section.
            itemHolder.ivBookmark.setVisibility(View.GONE);

            // The divider is hidden after the last row and after rows whose schedule type is
            // Agenda.CONSECUTIVE_SCHED; every other row shows it.
            if(position == listSize - 1){
                itemHolder.divider.setVisibility(View.GONE);
            }else if(position != listSize - 1 && agenda.getSchedType() == Agenda.CONSECUTIVE_SCHED){
                itemHolder.divider.setVisibility(View.GONE);
            }else{
                itemHolder.divider.setVisibility(View.VISIBLE);
            }
        }catch(IllegalStateException e){}
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
        headerHolder.bind(context, startTime, endTime);
    }

    /**
     * Receives the MyAgenda of a tapped row.
     */
    public interface OnMyAgendaActionListener {
        void onViewDetail(MyAgenda agenda);
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private View divider;
        private TextView tvLabel;
        private TextView tvTrack;
        private TextView tvVenue;
        private ImageView ivBookmark;

        public ChildViewHolder(View itemView) {
            super(itemView);

            tvTrack = (TextView)itemView.findViewById(R.id.tv_track);
            tvLabel = (TextView)itemView.findViewById(R.id.tv_title);
            tvVenue = (TextView)itemView.findViewById(R.id.tv_room);
            ivBookmark = (ImageView)itemView.findViewById(R.id.iv_bookmarked);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private TextView tvDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvLabel = (TextView)itemView.findViewById(R.id.tv_label);
            tvDesc = (TextView)itemView.findViewById(R.id.tv_description);
        }

        /**
         * Header text is the start-to-end range formatted with the long time flag.
         */
        public void bind(Context context, long startTime, long endTime) {
            String date = TimeUtils.formatDate(context,
                    startTime,
                    endTime,
                    TimeUtils.FLAG_LONG_TIME);
            tvLabel.setText(date);

            // An ongoing range selects the whole header view and shows the ongoing label in
            // capitals. Otherwise the label is INVISIBLE rather than GONE, which keeps its space
            // so the header height stays the same.
            if (TimeUtils.isSessionOnGoing(startTime, endTime)) {
                itemView.setSelected(true);
                tvDesc.setText(context.getString(R.string.label_ongoing));
                tvDesc.setAllCaps(true);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                itemView.setSelected(false);
                tvDesc.setVisibility(View.INVISIBLE);
            }
        }
    }
}
