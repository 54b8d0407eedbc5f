/*
 * One headed section of the sectioned company list: a header row showing the label, then one row
 * per company. Rows are bound through CompanyViewHolder, which forwards taps to the given
 * listener. A null list counts as zero rows.
 */
package com.mellavo.eesy.company;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Company;
import com.mellavo.eesy.ui.ListAction;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class CompanySection extends StatelessSection {

    private Context context;
    private String label;
    private List<Company> dataList;
    private ListAction.OnItemListener<Company> listener;

    CompanySection(Context context, String label, List<Company> dataList,
                   ListAction.OnItemListener<Company> listener){
        super(R.layout.item_header, R.layout.item_company);
        this.context = context;
        this.label = label;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        return dataList == null? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CompanyViewHolder(view, listener);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CompanyViewHolder itemHolder = (CompanyViewHolder) holder;
        // position is relative to this section. The last-row flag hides the divider under the
        // final company of each section, e.g. in a section of three, the row at position 2 has no
        // divider.
        itemHolder.bindView(dataList.get(position), position == dataList.size() - 1, context);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.bind(label);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;

        public HeaderViewHolder(View view) {
            super(view);

            tvLabel = view.findViewById(R.id.tv_label);
        }

        public void bind(String label) {
            // With an empty or null label the text is not set, so the TextView keeps whatever text
            // it already had.
            if (!TextUtils.isEmpty(label)) {
                tvLabel.setText(label);
            }
        }
    }
}
