/*
 * Shows a bottom sheet dialog whose content is inflated from the layout resource in layoutRes and
 * expanded as soon as the dialog appears. onCreateDialog adds a show listener that forces the
 * expanded state, and onCreateView inflates the content. onCreateView attaches sheetCallback,
 * which dismisses the fragment when the sheet reaches STATE_HIDDEN, but only if the inflated view
 * already has a parent whose layout params carry a BottomSheetBehavior. show adds the fragment
 * with its own transaction instead of the default one.
 */
package com.milelia.musicplayer.streamplayer.screens.actionsheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.milelia.musicplayer.streamplayer.R;

/**
 * Concrete class to show a specified layout as content.
 */
public class LayoutSheetFragment extends BottomSheetDialogFragment {

    /**
     * Layout resource inflated in onCreateView, so it must be set before the fragment's view is
     * created.
     */
    int layoutRes;

    /**
     * Closes the fragment once the sheet is hidden, so no empty dialog stays on screen; slide
     * offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(), layoutRes, null);
        // A view inflated without a root may not have a parent yet
        if (contentView.getParent() != null) {
            // The cast assumes the parent sits in a CoordinatorLayout, since only
            // CoordinatorLayout.LayoutParams can carry a Behavior.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
            }
        }
        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog in its own
        // onCreateDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;

                // design_bottom_sheet is the frame the dialog wraps the content in; setting it
                // expanded on show skips the collapsed peek height, so the whole layout is visible
                // at once.
                FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Committing with state loss allowed means show can be called after the host saved its
        // state without throwing, at the cost that this add may not survive a restore.
        ft.commitAllowingStateLoss();
    }
}
