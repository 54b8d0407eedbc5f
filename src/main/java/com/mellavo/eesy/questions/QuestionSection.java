/*
 * Section of the questions list: the questions asked to one speaker, each with its asker and how
 * long ago it was asked. With a title (the organizer's list of every session) the speaker's name
 * heads the section and each question names its session; a speaker's own list has no header.
 */
package com.mellavo.eesy.questions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * The showTitle flag decides two things: whether the section has a header, and whether each row
 * adds the question's topic after the asker. Questions are bound in list order.
 */
public class QuestionSection extends StatelessSection {

    private List<Question> dataList;
    private boolean showTitle;

    public QuestionSection(List<Question> data) {
        this(data, false);
    }

    public QuestionSection(List<Question> data, boolean showTitle) {
        super(R.layout.item_header, R.layout.item_notice);
        this.dataList = data;
        this.showTitle = showTitle;
        // With setHasHeader(false), the section has no header row and onBindHeaderViewHolder is
        // not called.
        setHasHeader(showTitle);
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChildViewHolder) holder).bind(dataList.get(position), showTitle);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * The header shows the speaker of the first question only, so the section relies on all its
     * questions having the same speaker; an empty list shows a blank label.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((HeaderViewHolder) holder).bind(dataList.isEmpty() ? "" : dataList.get(0).getSpeakerName());
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTimestamp;
        private TextView tvQuestion;
        private TextView tvAsker;

        public ChildViewHolder(View view) {
            super(view);

            tvTimestamp = view.findViewById(R.id.tv_timestamp);
            tvQuestion = view.findViewById(R.id.tv_title);
            tvAsker = view.findViewById(R.id.tv_description);
        }

        public void bind(Question question, boolean showTopic) {
            // The timestamp is multiplied by 1000 to get milliseconds and is then compared with
            // the current time to give a relative "how long ago" text.
            Context context = itemView.getContext();
            // timestamp is in seconds
            tvTimestamp.setText(TimeUtils.getHumanReadableTimeString(context,
                    question.getTimestamp() * 1000, System.currentTimeMillis()));
            tvQuestion.setText(question.getQuestion());

            // When topics are shown and the question has one, asker A with topic T is shown as "A
            // - T"; otherwise only the asker is shown.
            String asker = question.getAsker();
            if (showTopic && !TextUtils.isEmpty(question.getTopic())) {
                asker = asker + " - " + question.getTopic();
            }
            tvAsker.setText(asker);
            // The asker view is made visible on every bind, even when the asker text is empty.
            tvAsker.setVisibility(View.VISIBLE);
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

        public void bind(String speakerName) {
            tvLabel.setText(speakerName);
            // GONE removes the description's space, so this header is shorter than an agenda
            // header, which keeps that space.
            tvDesc.setVisibility(View.GONE);
        }
    }
}
