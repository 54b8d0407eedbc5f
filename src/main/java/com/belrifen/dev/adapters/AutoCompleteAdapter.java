/*
 * Feeds an autocomplete dropdown with suggestions fetched on demand through a callback rather than
 * filtered from a fixed list. The Filter hands each typed constraint to the listener, and
 * publishResults swaps the returned list into data. getCount and getItem then read that list in
 * place of ArrayAdapter's own storage.
 */
package com.belrifen.dev.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class AutoCompleteAdapter extends ArrayAdapter<String> {

    /**
     * Supplies the suggestion list for each constraint. It may be null, in which case filtering
     * never yields results.
     */
    private AutoCompleteAdapterListener listener;
    /**
     * Current suggestions. It starts empty and is replaced wholesale by each successful filter
     * pass.
     */
    private ArrayList<String> data;

    public interface AutoCompleteAdapterListener {
        ArrayList<String> onFilter(String constraint);
    }

    public AutoCompleteAdapter(final Context context, final int textViewResourceId, AutoCompleteAdapterListener listener) {
        super(context, textViewResourceId);

        this.listener = listener;
        this.data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (this.data == null) {
            return 0;
        }
        return this.data.size();
    }

    @Override
    public String getItem(int index) {
        // Any index past the end yields an empty string instead of throwing.
        if (this.data != null && index < this.data.size()) {
            return this.data.get(index);
        }
        return "";
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                if (constraint != null && AutoCompleteAdapter.this.listener != null) {
                    ArrayList<String> filtered = AutoCompleteAdapter.this.listener.onFilter(constraint.toString());
                    filterResults.values = filtered;
                    // A null list from onFilter throws here.
                    filterResults.count = filtered.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When values is null the previous suggestions stay in data.
                if (results != null && results.values != null) {
                    AutoCompleteAdapter.this.data = (ArrayList<String>) results.values;
                }
                // For example, two matches notify a change, and zero matches invalidate the
                // dropdown.
                if (results != null && results.count > 0) {
                    AutoCompleteAdapter.this.notifyDataSetChanged();
                } else {
                    AutoCompleteAdapter.this.notifyDataSetInvalidated();
                }
            }
        };
    }
}
