/*
 * Binds one company row: its name, a small logo loaded through the AppUtils image cache, and a
 * divider hidden on a section's last row. Its click handler passes the company to the listener
 * only when the company has a non-empty id. Any IllegalStateException thrown while binding is
 * swallowed, which can leave the row partly bound.
 */
package com.mellavo.eesy.company;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Company;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;

public class CompanyViewHolder extends RecyclerView.ViewHolder {

    private TextView tvLabel;
    private
    ImageView avatar;
    private View divider;
    private ListAction.OnItemListener<Company> listener;

    public CompanyViewHolder(View itemView, ListAction.OnItemListener<Company> listener) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.tv_name);
        avatar = itemView.findViewById(R.id.avatar);
        divider = itemView.findViewById(R.id.divider);

        this.listener = listener;
    }

    public void bindView(final Company company, boolean isLast, Context context) {
        try {
            //set on item click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(company.id) && listener != null) {
                        listener.onItemClick(company);
                    }
                }
            });

            tvLabel.setText(company.name);

            //load profile photo
            AppUtils.applyImageCache(
                    context,
                    company.logoUrl,
                    avatar,
                    R.drawable.ic_image_default_small,
                    true,
                    null
            );

            if (isLast) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        } catch (IllegalStateException illegalStateException) {
            //Do nothing
        }
    }
}
