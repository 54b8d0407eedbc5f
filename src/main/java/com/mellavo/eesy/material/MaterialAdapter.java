/*
 * Shows stored leaflets as rows, each with a title, a media-type icon and an overflow menu, and
 * forwards user actions to an OnItemInteractionListener. The adapter reads straight from a live
 * RealmResults that the owning fragment swaps in through setItemList. Each bind fetches the
 * Leaflet at its position and hands it to an ItemViewHolder, which keeps it for its click
 * handlers. A row tap asks the listener to view the file, and the menu offers delete and share.
 */
package com.mellavo.eesy.material;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.FileUtils;

import io.realm.RealmResults;

import java.io.File;

public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private RealmResults<Leaflet> mItemList;
    private OnItemInteractionListener mListener;

    MaterialAdapter(Context mContext,
                    RealmResults<Leaflet> itemList,
                    OnItemInteractionListener listener) {
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = itemList;
        mListener = listener;
    }

    /**
     * Replaces the results and redraws every row; the fragment calls this each time its Realm
     * results change and are non-empty.
     */
    void setItemList(RealmResults<Leaflet> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_material, parent, false);
        // Every row uses this one layout and holder type, which is what lets onBindViewHolder cast
        // without checking.
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Leaflet item = mItemList.get(position);
        ((ItemViewHolder) holder).bindView(item);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the results are null, as when the fragment builds the adapter before its
        // query runs, or no longer valid, as after their Realm is closed, so no row reads from
        // them.
        return (mItemList != null && mItemList.isValid()) ? mItemList.size() : 0;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private Context context;
        private TextView labelTitle;
        private ImageButton btnMenu;
        private ImageView icon;
        private Leaflet mLeaflet;

        ItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            labelTitle = (TextView) itemView.findViewById(R.id.label_title);
            btnMenu = (ImageButton) itemView.findViewById(R.id.btn_menu);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }

        /**
         * Reading a Leaflet that was deleted, or whose Realm is closed, throws
         * IllegalStateException; it is caught so that a stale row keeps its remaining views as
         * they were instead of crashing.
         */
        void bindView(Leaflet leaflet) {
            mLeaflet = leaflet;
            try {
                itemView.setOnClickListener(this);

                labelTitle.setText(mLeaflet.getName());

                String url = mLeaflet.getLocalUri();

                Uri fileUri = Uri.fromFile(new File(url));
                // The icon follows the type FileUtils reports for the stored local path.
                int mediaType = FileUtils.getFileType(fileUri, context);
                // 2 is a video, 1 an image, anything else a document
                if (FileUtils.TYPE_VIDEO == mediaType) {
                    icon.setImageResource(R.drawable.ic_video);
                } else if (FileUtils.TYPE_IMAGE == mediaType) {
                    icon.setImageResource(R.drawable.ic_image);
                } else {
                    icon.setImageResource(R.drawable.ic_document);
                }

                btnMenu.setOnClickListener(this);
            } catch (IllegalStateException e) {
                //Do nothing
            }
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Only the menu button and the row itself have this holder as their listener, so every
            // id other than btn_menu is a row tap.
            switch (viewId) {
                case R.id.btn_menu:
                    showPopupMenu();
                    break;
                default:
                    mListener.onViewFile(mLeaflet);
                    break;
            }
        }

        private void showPopupMenu() {
            PopupMenu popupMenu = new PopupMenu(context, btnMenu);
            popupMenu.inflate(R.menu.menu_material);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    switch (itemId) {
                        case R.id.action_delete:
                            mListener.onDeleteFile(mLeaflet);
                            break;
                        case R.id.action_share:
                            mListener.onShareFile(mLeaflet);
                            break;
                        default:
                            DebugLog.e(context, "Action not supported");
                            break;
                    }
                    // Returning true marks the click as handled, even for unknown items, which are
                    // only logged.
                    return true;
                }
            });
            popupMenu.show();
        }
    }


    /**
     * Implemented by the screen that owns the adapter; each callback receives the Leaflet bound to
     * the row that was acted on.
     */
    interface OnItemInteractionListener {
        void onViewFile(Leaflet item);
        void onDeleteFile(Leaflet item);
        void onShareFile(Leaflet item);
    }
}
