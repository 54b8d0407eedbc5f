/*
 * Feeds a list of Frame objects into a RecyclerView, one thumbnail per item, and reports a tap on
 * an item to the FrameItemListener. Each thumbnail is looked for first in the application's
 * in-memory bitmap cache. If it is not there, the adapter loads a file in the cache directory
 * named after the thumbnail URL and adds it to both memory caches. If neither exists, a
 * download-arrow placeholder is shown instead.
 */
package com.mellavo.eesy.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesylib.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class FrameSelectionAdapter extends RecyclerView.Adapter<FrameSelectionAdapter.ViewHolder> {

    private ArrayList<Frame> list;
    private FrameItemListener frameItemListener;
    private Context context;

    /**
     * Takes a raw ArrayList, so element types are not checked here; onBindViewHolder reads each
     * element as a Frame.
     */
    FrameSelectionAdapter(Context aContext, ArrayList aList, FrameItemListener aFrameItemListener){
        frameItemListener = aFrameItemListener;
        context = aContext;
        setData(aList);
    }

    /**
     * Assigns the reference without notifying, so a caller that swaps the list after attaching the
     * adapter must refresh it itself.
     */
    public void setData(ArrayList<Frame> aData) {
        list = aData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_frame, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Frame frame = list.get(position);
        // Recycled views keep their last state, so enabled state and alpha are reset on every
        // bind.
        holder.itemView.setEnabled(true);
        holder.itemView.setAlpha(1.0f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame captured for this bind is the one reported, so a reused view always
                // reports its current item.
                frameItemListener.onFrameSelected(frame);
            }
        });

        // Load from memory
        String filename = FormatUtility.getFilenameFromUrl(list.get(position).thumbUrl, ".jpg");
        // The file name comes from the thumbnail URL with a .jpg extension, and the same name is
        // the key for both memory caches.
        File imageFile = new File(context.getCacheDir(), filename);
        // Memory is tried first; getCachedBitmap is called again just below to fetch the bitmap,
        // so both calls must see the same entry.
        if (FormatUtility.isValidTrim(filename) && context.getApplicationContext()!= null &&((MainApp)context.getApplicationContext()).getCachedBitmap(false, filename)!=null){
            Bitmap bmp = ((MainApp)context.getApplicationContext()).getCachedBitmap(false, filename);

            holder.itemImage.setImageBitmap(bmp);
            DebugLog.w(context, "CameraFrame case1:" + ((frame!=null)?frame.thumbUrl:"NULL") + "***");
        } else if (FormatUtility.isValidTrim(filename) && imageFile.exists()) {
            // read from file
            Bitmap bmp = Utilities.getBitmapFromFile(imageFile);
            // The decoded bitmap is also turned into bytes so that the byte cache and the bitmap
            // cache are filled together.
            byte[] imageByte = Utilities.getByteArrayFromBitmap(bmp);

            holder.itemImage.setImageBitmap(bmp);

            // save to cache
            ((MainApp)context.getApplicationContext()).addCachedByte(false, filename, imageByte);
            ((MainApp)context.getApplicationContext()).addCachedBitmap(false, filename, bmp);

            DebugLog.w(context, "CameraFrame case2:" + ((frame!=null)?frame.thumbUrl:"NULL")+"|file:"+((imageFile.exists())?imageFile.getPath():"DNE")+"***");
        } else {
            // With no cached or saved image, only a placeholder is shown; this adapter never
            // starts a download itself.
            holder.itemImage.setImageResource(R.drawable.download_arrow);
            DebugLog.w(context, "CameraFrame case3:" + ((frame!=null)?frame.thumbUrl:"NULL")+"***");

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data arrives.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        public ViewHolder(View view) {
            super(view);
            itemImage = (ImageView) view.findViewById(R.id.iv_frame);
        }
    }

    /**
     * onCancelled is never called by this adapter; the sheet dialog calls it on collapse or hide.
     */
    interface FrameItemListener{
        void onFrameSelected(Frame aFrame);
        void onCancelled();
    }
}
