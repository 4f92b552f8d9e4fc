/*
 * Root view of the entertainment screen. After inflating its layout it looks up four FrameLayouts
 * that the activity fills with the carousel and the three outlet cards, and it shows or hides a
 * blocking progress dialog on request.
 */
package com.braletix.coinsapp.services.miniservices.entertainment.view.listing;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import asia.coins.mobile.R;

import app.ui.card.ListenerRegistry;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

public class EntertainmentListingViewUiImpl extends BaseLifecycleAwareObservableViewUi<Object> implements ListenerRegistry<Object> {

    /**
     * Null until the first showLoading; a dismissed dialog stays referenced until the next call
     * replaces it.
     */
    public ProgressDialog progressDialog;

    public FrameLayout sliderContainer;
    public FrameLayout streamingSitesContainer;
    public FrameLayout prepaidPlansContainer;
    public FrameLayout cableChannelContainer;

    public EntertainmentListingViewUiImpl(Lifecycle owner, LayoutInflater inflater, ViewGroup container) {
        super(owner, inflater, container);
        sliderContainer = (FrameLayout) findChildView(R.id.sliderContainer);
        streamingSitesContainer = (FrameLayout) findChildView(R.id.streamingSitesContainer);
        prepaidPlansContainer = (FrameLayout) findChildView(R.id.prepaidPlansContainer);
        cableChannelContainer = (FrameLayout) findChildView(R.id.cableChannelContainer);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_entertainment_listing;
    }

    public void showLoading() {
        // Closing any current dialog first means repeated calls never stack dialogs, and the new
        // dialog replaces the field.
        hideLoading();
        progressDialog = ProgressDialog.show(getViewContext(), null, "Loading");
    }

    public ViewGroup getCableChannelContainer() {
        return cableChannelContainer;
    }

    public ViewGroup getPrepaidPlansContainer() {
        return prepaidPlansContainer;
    }

    public ViewGroup getStreamingSitesContainer() {
        return streamingSitesContainer;
    }


    public void hideLoading() {
        // Does nothing if no dialog was ever created or if it is already closed, so it may be
        // called at any time, as the failed-outlet path does.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public ViewGroup getSliderContainer() {
        return sliderContainer;
    }

}
