/*
 * Supplies a list of strings, here role names, to a spinner and draws each as a single text row.
 * Row views are recycled, and their label is looked up once through a ViewHolder kept in the view
 * tag.
 */
package com.mellavo.eesy.engagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellavo.eesy.R;

import java.util.List;

public class EngagementAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<String> mItemList;

    EngagementAdapter(Context context, List<String> eesyEvents) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemList = eesyEvents;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view never asks for items from it.
        return mItemList == null? 0 : mItemList.size();
    }

    @Override
    public String getItem(int i) {
        return mItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift if the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_single_text, parent, false);

            holder = new ViewHolder();
            holder.tvLabel = view.findViewById(R.id.tv_label);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String role = mItemList.get(position);
        holder.tvLabel.setText(role);

        return view;
    }

    static class ViewHolder {
        private TextView tvLabel;
    }
}
