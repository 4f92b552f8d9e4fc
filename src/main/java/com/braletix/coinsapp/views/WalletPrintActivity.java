/*
 * Shows a QR code for the text passed in the "qrc" intent extra and lets the user save it under a
 * typed file name or share it. onCreate builds a bitmap task and a save task, then renders the
 * bitmap once the image view has a size, handing the result to WalletBitmapCallback. Both buttons
 * set shareMode and go through the storage-permission controller, whose grant callback runs
 * saveImage. onStart and onStop attach and detach the controller's listener, and onDestroy
 * disposes both tasks.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import com.loopj.android.image.SmartImageView;

import wallet.util.WalletUtils;

import app.ui.BaseActivity;
import app.config.ImageUtils;
import app.auth.tasks.QrCodeBitmapTask;
import app.auth.tasks.SaveQrCodeTask;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.permission.ui.WriteStorageRationale;
import app.ui.handlers.FontSpan;
import app.ui.handlers.WalletBitmapCallback;
import app.ui.handlers.WalletSaveCallback;

public class WalletPrintActivity extends BaseActivity {
    public SmartImageView qrImageView;
    public Bitmap qrBitmap;
    /**
     * Text to encode, read once from the intent; both the bitmap task and the save task take their
     * content from here.
     */
    public String qrData;
    public QrCodeBitmapTask qrGenerator;
    public PermissionController permissions;
    public ImageButton shareButton, saveButton;
    /**
     * URI string that shareQrCode puts into EXTRA_STREAM; the constructor sets it to null and no
     * other method in this class assigns it.
     */
    public String shareUri;
    public ProgressDialog progressDialog;
    public String fileName;
    /**
     * True after the share button, false after the save dialog's OK; saveImage copies it into the
     * saver's useCustomFileName.
     */
    public boolean shareMode;
    public SaveQrCodeTask imageSaver;

    public WalletPrintActivity() {
        shareUri = null;
    }

    // Saves (or prepares for sharing) the QR code image in the background.
    public static void saveImage(final WalletPrintActivity activity) {
        // Closes a dialog left from an earlier save so that repeated presses don't stack dialogs;
        // the isFinishing check skips dismissing while the activity is closing.
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.progressDialog = ProgressDialog.show(activity, null, "Saving Image...");
        // One saver is reused for every save, so its fields are overwritten each time and reflect
        // the latest button press. The work runs on the IO scheduler and WalletSaveCallback
        // receives the result on the main thread.
        final SaveQrCodeTask imageSaver = activity.imageSaver;
        imageSaver.content = activity.qrData;
        imageSaver.fileName = activity.fileName;
        imageSaver.useCustomFileName = activity.shareMode;
        imageSaver.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new WalletSaveCallback(activity));
    }

    public final void shareQrCode() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // Lets the receiving app read the content URI without holding a storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(this.shareUri));
        this.startActivity(Intent.createChooser(intent, "Share QR Code"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wallet_print);
        com.segment.analytics.Analytics.with(this).screen(null, "WalletPrintActivity", null, null);
        this.qrGenerator = new QrCodeBitmapTask();
        this.imageSaver = new SaveQrCodeTask(this);
        int sdkVersion = Build.VERSION.SDK_INT;
        this.shareMode = false;
        this.qrData = this.getIntent().getStringExtra("qrc");
        this.qrImageView = this.findViewById(R.id.qrImage);
        ActionBar supportActionBar = this.getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        final SpannableString title = new SpannableString("Print QR Code");
        // The font span covers the whole title, from index 0 up to its length of 13.
        title.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportActionBar.setTitle(title);
        this.shareButton = this.findViewById(R.id.shareButton);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"NewApi"})
            public void onClick(final View view) {
                // The share path leaves fileName as it is, so whatever an earlier save dialog
                // stored is still handed to the saver.
                WalletPrintActivity.this.shareMode = true;
                WalletPrintActivity.this.permissions.checkPermission();
            }
        });
        (this.saveButton = this.findViewById(R.id.saveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(WalletPrintActivity.this);
                builder.setTitle("File name");
                final EditText fileNameInput = new EditText(WalletPrintActivity.this);
                builder.setView(fileNameInput);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        WalletPrintActivity.this.shareMode = false;
                        // The text is taken as typed, including an empty string.
                        WalletPrintActivity.this.fileName = fileNameInput.getText().toString();
                        // Saving goes through the permission controller; only its onGranted
                        // callback reaches saveImage.
                        WalletPrintActivity.this.permissions.checkPermission();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // Cancelling leaves shareMode and fileName unchanged.
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
        });
        // The QR bitmap is generated once the image view has been laid out and has a size.
        this.qrImageView.post(new Runnable() {
            @Override
            public void run() {
                final WalletPrintActivity walletPrintActivity = WalletPrintActivity.this;
                final String qrData = walletPrintActivity.qrData;
                walletPrintActivity.qrGenerator.setContent(qrData);
                // Running inside post means the view is laid out, so the width and height here are
                // its real pixel size and the bitmap matches the view.
                walletPrintActivity.qrGenerator.setWidth(walletPrintActivity.qrImageView.getWidth());
                walletPrintActivity.qrGenerator.setHeight(walletPrintActivity.qrImageView.getHeight());
                walletPrintActivity.qrGenerator.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new WalletBitmapCallback(walletPrintActivity));
            }
        });
        // The storage permission flow depends on the Android version.
        if (ImageUtils.isBelowAndroidQ()) {
            // Below Android Q the flow asks for write-storage permission, and the rationale is
            // shown against the share button.
            this.permissions = new PermissionController(new WriteStorageRationale(this.shareButton), new PermissionHandler() {
                @Override
                public PermissionState getPermissionState() {
                    return WalletUtils.checkWriteStoragePermission(WalletPrintActivity.this);
                }

                @Override
                public void onGranted() {
                    saveImage(WalletPrintActivity.this);
                }

                @Override
                public void requestPermission() {
                    // Request code 1 must match the check in onRequestPermissionsResult, or the
                    // result would be ignored.
                    WalletUtils.requestWriteStoragePermission(WalletPrintActivity.this, 1);
                }
            });
            // Returning here keeps the read-storage controller below from replacing this one.
            return;
        }
        // On Android Q and later the same flow asks for read-storage permission instead.
        this.permissions = new PermissionController(new ReadStorageRationale(this.shareButton), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkReadStoragePermission(WalletPrintActivity.this);
            }

            @Override
            public void onGranted() {
                saveImage(WalletPrintActivity.this);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestReadStoragePermission(WalletPrintActivity.this, 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where onCreate did not get far enough to create the
        // tasks.
        if (this.qrGenerator != null) {
            this.qrGenerator.dispose();
        }
        if (this.imageSaver != null) {
            this.imageSaver.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Only the up arrow finishes the activity; every other item goes to the base class.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        this.finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissionNames, final int[] grantResults) {
        // Results for any request code other than 1 are ignored.
        if (requestCode != 1) {
            return;
        }
        // Re-reads the permission state after the user answers; on a grant this leads to onGranted
        // and so to saveImage.
        this.permissions.ensureGranted();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate has always assigned permissions before onStart runs, and this registration is
        // undone in onStop.
        permissions.permissions.addListener(permissions);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener here pairs it with the registration in onStart, so it is never
        // attached more than once.
        permissions.permissions.removeListener(permissions);
    }
}
