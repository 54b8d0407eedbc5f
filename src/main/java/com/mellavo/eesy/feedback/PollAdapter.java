/*
 * Binds a list of PollOption rows for one poll question. Each row works in one of two modes.
 * Before an answer exists, rows act as single-choice radio buttons tracked by selectedPos, and
 * taps are reported through OnItemInteractionListener. After an answer, with a positive total,
 * each row shows its share of responses as a percentage and a background fill level, and the row
 * is disabled. The setters only store state. Only updateDataList calls notifyDataSetChanged, so
 * flags set after it take effect on the next rebind.
 */
package com.mellavo.eesy.feedback;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrifen.dev.utilities.FormatUtility;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.PollOption;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter class for displaying the list of poll questions and options of an event
 */
public class PollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    private List<PollOption> dataList;
    private FirebaseActivity activity;
    private OnItemInteractionListener listener;
    /**
     * Resolved once in the constructor to the theme's selectableItemBackground resource. It
     * restores the normal row background in unanswered mode.
     */
    private TypedValue itemBgValue;
    /**
     * Divisor for each option's percentage. Percentages are shown only when this is greater than
     * zero, which also avoids dividing by zero.
     */
    private int totalCount;
    private boolean hasAnsweredPoll;
    /**
     * Position of the row currently checked in unanswered mode. It is -1 until the first tap and
     * is unrelated to optionId.
     */
    private int selectedPos = -1;
    private boolean showItemImages;
    /**
     * Id of the option the user chose. In answered mode the matching row gets the selected
     * background.
     */
    private String optionId;

    public PollAdapter(FirebaseActivity context, OnItemInteractionListener listener) {
        this.activity = context;
        layoutInflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        dataList = new ArrayList<>();
        this.listener = listener;

        // Item Background Color
        itemBgValue = new TypedValue();
        // The final true argument resolves references, so resourceId holds a usable drawable id
        // for setBackgroundResource.
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                itemBgValue, true);
        // End Item Background Color
    }

    /**
     * Stores the given list itself and rebinds every row. A null list is allowed, and getItemCount
     * reports zero for it.
     */
    public void updateDataList(List<PollOption> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    /**
     * Does not rebind by itself. Set it before updateDataList, or call that afterwards, so the
     * rows pick it up.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setHasAnsweredPoll(boolean hasAnsweredPoll) {
        this.hasAnsweredPoll = hasAnsweredPoll;
    }

    public void showItemImages(boolean showItemImages) {
        this.showItemImages = showItemImages;
    }

    public void setSelectedOptionId(String optionId) {
        this.optionId = optionId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Start Layout Elements
        View view = layoutInflater.inflate(R.layout.item_poll, parent, false);
        // End Layout Elements
        return new PollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PollViewHolder) {
            ((PollViewHolder) holder).bindView(position);
        }
    }

    /**
     * A null list counts as zero rows.
     */
    @Override
    public int getItemCount() {
        // Start List Size
        return dataList == null ? 0 : dataList.size();
        // End List Size
    }

    private class PollViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private RadioButton radioBtn;
        private TextView tvValue, tvPercentage;

        PollViewHolder(View view) {
            super(view);

            // Start ViewHolder Elements
            imageView = (ImageView) view.findViewById(R.id.pollImage);
            radioBtn = (RadioButton) view.findViewById(R.id.radio);
            tvValue = (TextView) view.findViewById(R.id.tv_value);
            tvPercentage = (TextView) view.findViewById(R.id.tv_percentage);
            // End ViewHolder Elements
        }

        /**
         * Rows are recycled, so every branch sets the visibility, background, click handler and
         * enabled state explicitly. Otherwise a row would keep the state of the option it last
         * showed.
         */
        void bindView(int position) {
            // Start Data Object
            final PollOption item = dataList.get(position);
            // End Data Object

            // Start Update Item Text
            tvValue.setText(item.value);
            // End Update Item Text

            // Start Update Image View
            if (showItemImages) {
                imageView.setVisibility(View.VISIBLE);
                // Start Image Load
                AppUtils.applyImageCache(activity, item.imageUrl, imageView,
                        R.drawable.ic_image_default_small, true, null);
                // End Image Load
                // Start Image Display Handler
                if (FormatUtility.isValidTrim(item.imageUrl)) {
                    // The image opens a full view only when the URL is non-blank after trimming.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowPollItemImage.show(activity, item.imageUrl);
                        }
                    });
                } else {
                    // Clearing the handler stops a recycled row from opening the previous option's
                    // image.
                    imageView.setOnClickListener(null); // disable image click listener
                }
                // End Image Display Handler
            } else {
                imageView.setVisibility(View.GONE);
            }
            // End Update Image View

            // Start Response and Add Events for ON or OFF
            if (hasAnsweredPoll && totalCount > 0) {
                // The share is truncated rather than rounded. For example, 3 of 8 responses gives
                // 37.5, which is shown as "37%".
                double value = ((double) item.responseCount / totalCount) * 100;
                int percentage = (int) value;
                tvPercentage.setText(String.format(Locale.US, "%1$d%%", percentage));
                tvPercentage.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.poll_bg_level);
                // The selected row's background replaces the plain level background, so only one
                // drawable is set when the level is applied.
                if (item.id.equals(optionId)) {
                    itemView.setBackgroundResource(R.drawable.poll_bg_selected_level);
                }
                // The level is the percentage times 100, giving 0 to 10000. That is the standard
                // Drawable level range, so 37% sets 3700.
                itemView.getBackground().setLevel(percentage * 100);
                radioBtn.setVisibility(View.GONE);
                // Disabling the row stops it from reacting to clicks, even though a click listener
                // from unanswered mode may still be attached.
                if (itemView.isEnabled()) {
                    itemView.setEnabled(false);
                }
            } else {
                // Re-enables a recycled row that was disabled while in answered mode.
                if (!itemView.isEnabled()) {
                    itemView.setEnabled(true);
                }
                // The checked state comes from selectedPos alone, so only one row appears checked
                // at a time.
                if (selectedPos == position) {
                    radioBtn.setChecked(true);
                } else {
                    radioBtn.setChecked(false);
                }
                // Replaces any level drawable left on a recycled row with the theme's standard
                // selectable background.
                itemView.setBackgroundResource(itemBgValue.resourceId);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the old and the new positions are refreshed, so the old row
                        // unchecks and the new one checks. On the first tap the old position is
                        // -1.
                        int oldPos = selectedPos;
                        selectedPos = position;
                        listener.onItemClicked(item);
                        notifyItemChanged(oldPos);
                        notifyItemChanged(selectedPos);
                    }
                });
                radioBtn.setVisibility(View.VISIBLE);
                tvPercentage.setVisibility(View.GONE);
            }
            // End Response and Add Events for ON or OFF
        }
    }

    interface OnItemInteractionListener {
        void onItemClicked(PollOption item);
    }
}
