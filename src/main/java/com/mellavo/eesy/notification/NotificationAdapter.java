/*
 * Binds a live RealmResults of notifications to rows in a RecyclerView. A change listener on the
 * results redraws the whole list after any Realm change. updateData moves that listener from the
 * old results to the new ones before swapping them, so only the current results can trigger
 * redraws. Each row shows the post time relative to now and the message with clickable links. An
 * optional extra link is shown below, and hidden when it is empty.
 */
package com.mellavo.eesy.notification;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesylib.util.TimeUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Current results; they may be null or become invalid, and getItemCount treats both cases as
     * an empty list.
     */
    private RealmResults<Notification> values;

    /**
     * A single listener instance, so the same object can be removed from old results and added to
     * new ones.
     */
    private RealmChangeListener<RealmResults<Notification>> realmChangeListener;

    NotificationAdapter(Context context, RealmResults<Notification> values) {
        this.values = values;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.realmChangeListener = new RealmChangeListener<RealmResults<Notification>>() {
            @Override
            public void onChange(RealmResults<Notification> noticeItems) {
                // A full rebind, with no per-item animations, for any change in the results.
                notifyDataSetChanged();
            }
        };

        // Null results are allowed; no listener is attached until updateData gets non-null
        // results.
        if (this.values != null) {
            addDataListener(this.values);
        }
    }

    private void addDataListener(RealmResults<Notification> values) {
        if (values != null) {
            values.addChangeListener(realmChangeListener);
        }
    }

    private void removeDataListener(RealmResults<Notification> values) {
        if (realmChangeListener != null) {
            values.removeChangeListener(realmChangeListener);
        }
    }

    /**
     * Detaches from the previous results first, so they stop triggering redraws, then attaches to
     * the new ones.
     */
    void updateData(RealmResults<Notification> values) {
        if (realmChangeListener != null) {
            if (this.values != null) {
                removeDataListener(this.values);
            }

            if (values != null) {
                addDataListener(values);
            }
        }

        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.item_notice, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindView(values.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for null or invalidated results, so no row binds against a closed Realm.
        return (values != null && values.isValid()) ? values.size() : 0;
    }

    /**
     * Item view holder
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tvTimestamp;
        TextView tvTitle;
        TextView tvDesc;

        Notification noticeItem;

        ItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvTimestamp = itemView.findViewById(R.id.tv_timestamp);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_description);
        }

        void bindView(Notification notice) {
            this.noticeItem = notice;

            // Rows whose object is null or no longer valid, for example deleted from Realm, are
            // skipped without setting any text.
            if (noticeItem != null && noticeItem.isValid()) {
                // Time is shown relative to the current clock at bind time.
                tvTimestamp.setText(TimeUtils.getHumanReadableTimeString(context,
                        notice.getTimeposted(), System.currentTimeMillis()));
                tvTitle.setText(notice.getMessage());
                // A LinkMovementMethod lets links inside the message text be tapped.
                tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                // The extra link row is hidden when the value is null or empty, so a recycled row
                // never shows a stale link.
                if (!TextUtils.isEmpty(notice.getExtralink())) {
                    tvDesc.setText(notice.getExtralink());
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    tvDesc.setVisibility(View.GONE);
                }
            }
        }
    }
}
