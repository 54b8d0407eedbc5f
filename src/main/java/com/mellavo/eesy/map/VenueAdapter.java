/*
 * Spinner adapter over the event's venues, showing each venue's name.
 */
package com.mellavo.eesy.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Venue;

import java.util.List;

/**
 * This adapter uses the view holder pattern: a row is inflated only when the spinner has no view
 * to reuse, and the label view found then is kept in the view's tag.
 */
public class VenueAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<Venue> mItemList;

    public VenueAdapter(Context context, List<Venue> venues) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemList = venues;
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so getItem and getView are not called for it.
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Venue getItem(int i) {
        // i must be below getCount, because the list is read directly.
        return mItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id stays tied to a position rather than to a venue
        // if the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_single_text, parent, false);

            holder = new ViewHolder();
            holder.tvLabel = view.findViewById(R.id.tv_label);

            // Storing the holder in the tag lets a reused view skip findViewById on later calls.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvLabel.setText(mItemList.get(position).name);

        return view;
    }

    static class ViewHolder {
        private TextView tvLabel;
    }
}
