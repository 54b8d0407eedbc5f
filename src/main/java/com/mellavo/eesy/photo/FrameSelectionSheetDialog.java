/*
 * Bottom sheet that lists the frames passed to setData horizontally and forwards selection and
 * cancel events to the listener passed to setOnItemListener. Both setters must be called before
 * the dialog is set up, because setupDialog hands the list and listener to a new
 * FrameSelectionAdapter just once. The sheet can be cancelled with the collapse button or by
 * swiping it hidden, but touching outside it does nothing.
 */
package com.mellavo.eesy.photo;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dgreenhalgh.android.simpleitemdecoration.linear.DividerItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.StartOffsetItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mellavo.eesy.R;

import java.util.ArrayList;

public class FrameSelectionSheetDialog extends BottomSheetDialogFragment {
    private FrameSelectionAdapter.FrameItemListener itemListener;
    private ArrayList<Frame> list;
    public void setOnItemListener(FrameSelectionAdapter.FrameItemListener aListener){
        itemListener = aListener;
    }

    public void setData(ArrayList<Frame> aData) {
        list = aData;
    }


    @Override
    public void setupDialog(Dialog dialog, int style){
        // Inflated without a parent; setContentView then places it inside the sheet container.
        View view = View.inflate(getContext(), R.layout.frame_selection, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        view.findViewById(R.id.btn_collapse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, closing the sheet is left to its onCancelled; the sheet
                // only dismisses itself when there is no listener.
                if (itemListener != null) {
                    itemListener.onCancelled();
                } else {
                    dismiss();
                }
            }
        });

        // create frame list
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // A fixed size lets the RecyclerView skip remeasuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new StartOffsetItemDecoration(8));
        Drawable myDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
        DividerItemDecoration myDividerItemDecoration = new DividerItemDecoration(myDrawable);
        recyclerView.addItemDecoration(myDividerItemDecoration);

        recyclerView.setAdapter(new FrameSelectionAdapter(getActivity(), list, itemListener));


        // After setContentView, the view's parent is the sheet container, whose CoordinatorLayout
        // params carry the behavior.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();

        // The hide callback is attached only when the behavior really is a BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * Built together with the fragment, it reads itemListener at the moment of each state change,
     * so a listener set later is still used.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet hidden counts as a cancel; without a listener, hiding reports
            // nothing.
            if (newState == BottomSheetBehavior.STATE_HIDDEN && itemListener!=null) {
                itemListener.onCancelled();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

}
