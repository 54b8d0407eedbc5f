/*
 * RecyclerView adapter for a list of Expert rows. updateData swaps in a whole list and rebinds
 * everything. Each row is inflated from item_expert and filled by ExpertViewHolder.bindView, which
 * sets the name and routes clicks to the listener's onViewProfile. It then either loads the avatar
 * or hides it, depending on hasDefaultImg, and hides the divider on the last row only.
 */
package com.mellavo.eesy.expert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;

import java.util.List;

public class ExpertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until updateData is first called; getItemCount reports 0 then, so onBindViewHolder is
     * never reached with a null list.
     */
    private List<Expert> dataList;
    private ListAction.OnExpertItemListener listener;
    private final LayoutInflater layoutInflater;
    private Context context;
    /**
     * When false, avatars are hidden and no image is loaded.
     */
    private boolean hasDefaultImg;

    public ExpertAdapter(Context context, ListAction.OnExpertItemListener listener, boolean hasDefaultImg) {
        this.context = context;
        this.listener = listener;
        this.hasDefaultImg = hasDefaultImg;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the given list reference rather than a copy, so later outside changes show up only
     * after another notify call.
     */
    public void updateData(List<Expert> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_expert, parent, false);
        return new ExpertViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For a list of 3, only position 2 is passed isLast = true, which hides its divider.
        if (holder instanceof ExpertViewHolder) {
            ((ExpertViewHolder) holder).bindView(dataList.get(position),position == dataList.size() -1, context, hasDefaultImg);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    // Provide a reference to the view for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    private static class ExpertViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private ImageView avatar;
        private ListAction.OnExpertItemListener listener;
        private View divider;

        public ExpertViewHolder(View itemView, ListAction.OnExpertItemListener listener) {
            super(itemView);

            this.listener = listener;

            this.tvLabel = itemView.findViewById(R.id.tv_name);
            this.avatar = itemView.findViewById(R.id.avatar);
            this.divider = itemView.findViewById(R.id.divider);
        }

        public void bindView(final Expert item, boolean isLast, Context context, boolean hasDefaultImg) {
            // An IllegalStateException is swallowed, so a row whose bind fails keeps whatever it
            // showed before.
            try {
                this.tvLabel.setText(item.name);

                // Set again on every bind because holders are recycled, so the click handler
                // captures the item of the current bind.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewProfile(item);
                    }
                });

                if(!hasDefaultImg){
                    avatar.setVisibility(View.GONE);
                    // The cast requires the divider's parent to be a RelativeLayout; all four
                    // margins are zeroed on the existing params object.
                    RelativeLayout.LayoutParams layoutParameter = (RelativeLayout.LayoutParams)divider.getLayoutParams();
                    layoutParameter.setMargins(0,0,0,0);
                }else {
                    // Loads item.imageLink into the avatar, with ic_speaker_default as the
                    // fallback drawable.
                    AppUtils.applyImageCache(context,
                            item.imageLink,
                            avatar,
                            R.drawable.ic_speaker_default,true,null);
                }

                // Both branches are needed: a recycled holder that last showed the final row would
                // otherwise keep its divider hidden.
                if(isLast){
                    divider.setVisibility(View.GONE);
                }else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException e) {
                // do nothing
            }
        }

    }
}
