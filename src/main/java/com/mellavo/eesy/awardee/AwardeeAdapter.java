/*
 * Feeds a RecyclerView with one row per Awardee, all using the same expert item layout. Each row
 * shows the name, loads the avatar through the image cache or hides it, hides the divider under
 * the final row, and reports taps to the listener passed in.
 */
package com.mellavo.eesy.awardee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Awardee;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;

import java.util.List;

public class AwardeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private Context context;
    private List<Awardee> dataList;
    private ListAction.OnAwardeeItemListener listener;

    /**
     * Fixed for the adapter's life; false hides every avatar and removes the divider margins.
     */
    private boolean hasDefaultImg;

    public AwardeeAdapter(Context context, ListAction.OnAwardeeItemListener listener, boolean hasDefaultImg) {
        this.context = context;
        this.listener = listener;
        this.hasDefaultImg = hasDefaultImg;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference and redraws all rows; null is allowed and shows an empty list.
     */
    public void updateData(List<Awardee> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = layoutInflater.inflate(R.layout.item_expert, parent, false);
        // There is only one view type, so viewType is not used.
        return new ExpertViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last-row flag is position == size - 1; with three awardees, only position 2 hides
        // its divider.
        if (holder instanceof ExpertViewHolder) {
            ((ExpertViewHolder) holder).bindView(dataList.get(position), position == dataList.size() - 1, context, hasDefaultImg);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    private static class ExpertViewHolder extends RecyclerView.ViewHolder {

        private ListAction.OnAwardeeItemListener listener;
        private TextView tvLabel;
        private ImageView avatar;
        private View divider;

        public ExpertViewHolder(View itemView, ListAction.OnAwardeeItemListener listener) {
            super(itemView);

            this.listener = listener;
            tvLabel = itemView.findViewById(R.id.tv_name);
            avatar = itemView.findViewById(R.id.avatar);

            divider = itemView.findViewById(R.id.divider);
        }

        /**
         * The click listener is set again on every bind because holders are recycled, so a tap
         * always reports the item bound most recently.
         */
        public void bindView(final Awardee item, boolean lastItem, Context context, boolean hasDefaultImg) {

            try {
                tvLabel.setText(item.name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewProfile(item);
                    }
                });
                // Load image
                if (!hasDefaultImg) {
                    avatar.setVisibility(View.GONE);
                    // With no avatar the divider's margins are set to zero so it spans the row;
                    // the cast expects the divider's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                } else {
                    // ic_speaker_default is passed as the fallback image for the avatar.
                    AppUtils.applyImageCache(context, item.imageLink, avatar, R.drawable.ic_speaker_default, true, null);
                }

                // Both branches set visibility because a recycled holder may still carry the
                // hidden divider from an earlier last row.
                if (lastItem) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException ignored) {
            }
        }

    }


}
