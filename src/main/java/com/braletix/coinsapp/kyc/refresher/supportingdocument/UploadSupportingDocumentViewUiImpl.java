/*
 * Android view for the supporting-document screen: it inflates the layout, forwards upload, next
 * and preview clicks to each registered listener, and offers setters the activity calls for
 * progress, messages, button state and the chosen image. Images load through Glide, sized to the
 * preview view and bypassing both caches.
 */
package com.braletix.coinsapp.kyc.refresher.supportingdocument;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.image.glide.GlideRequestBuilder;
import app.coins.core.kyc.refresher.supportingdocument.UploadSupportingDocumentViewUi;
import com.devspark.appmsg.AppMsg;

public class UploadSupportingDocumentViewUiImpl extends BaseLifecycleAwareObservableViewUi<UploadSupportingDocumentViewUi.Listener> implements UploadSupportingDocumentViewUi {

    public TextView uploadButton;
    public ImageView previewImage;
    public Button nextButton;
    public ProgressBar progressBar;
    /**
     * Success messages use this style, shown for 3000 ms in turquoise; failures use the stock
     * alert style.
     */
    public AppMsg.Style successStyle = new AppMsg.Style(3000, R.color.turquoise);
    public ProgressDialog progressDialog;

    public UploadSupportingDocumentViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost,inflater,parent);

        LinearLayout backContainer = (LinearLayout) findViewById(R.id.uploadContainer);
        uploadButton = (TextView) findViewById(R.id.upload);
        TextView backError = (TextView) findViewById(R.id.uploadError);
        previewImage = (ImageView) findViewById(R.id.uploadPreview);
        nextButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);


        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each registered listener receives the click, in iteration order.
                for (UploadSupportingDocumentViewUi.Listener listener : getListeners()) {
                    listener.onUploadClicked();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (UploadSupportingDocumentViewUi.Listener listener : getListeners()) {
                    listener.onNextClicked();
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_upload_supporting_document;
    }


    @Override
    public void showUploadFailed(Activity activity, String message) {
        AppMsg.makeText(activity, "Failed to upload", AppMsg.STYLE_ALERT).show();
    }

    @Override
    public void showUploadSuccess(Activity activity, String message) {
        AppMsg.makeText(activity, "Upload successful", successStyle).show();
    }

    @Override
    public void showProgress(boolean show) {
        // Any dialog still showing is dismissed first, so repeated show(true) calls replace the
        // dialog rather than stacking a new one, and show(false) only dismisses it and hides the
        // inline bar.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);

        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(show){
            progressDialog = ProgressDialog.show(getContext(), null, "Uploading photo...");
        }

    }

    @Override
    public void setUploadButtonText(String text) {
        uploadButton.setText(text);
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public void showImage(String imagePath) {

        ((GlideRequestBuilder) WalletUtils.getSessionComponent(getContext()).asDrawable()
                .load(imagePath))
                .override(previewImage.getWidth(), previewImage.getHeight())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(previewImage);

        // The new listener captures this imagePath, so a preview click always opens the most
        // recently shown image.
        if(previewImage.hasOnClickListeners()){
            previewImage.setOnClickListener(null);
        }
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (UploadSupportingDocumentViewUi.Listener listener : getListeners()) {
                    listener.onPreviewClicked(imagePath);
                }
            }
        });
    }
}
