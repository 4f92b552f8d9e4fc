/*
 * Shows a single photo, passed as a Uri in the "photo" extra, in a zoomable viewer with a close
 * button that finishes the activity. onCreate reads the Uri, and onResume loads it into the
 * viewer.
 */
package com.braletix.coinsapp.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.ui.BaseActivity;

import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity {

    public PhotoView photoViewer;
    public Uri photoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        Intent i = getIntent();

        if (i != null && i.hasExtra("photo")) {
            photoUri = i.getParcelableExtra("photo");
        }
        else {
            // Without the extra the activity stays open and photoUri stays null.
            Toast.makeText(this, "No photo passed", Toast.LENGTH_SHORT).show();

        }

        photoViewer = (PhotoView) findViewById(R.id.photoViewer);
        ImageView closeButton = (ImageView) findViewById(R.id.close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The image is set again on every resume.
        photoViewer.setImageURI(photoUri);
    }
}
