/*
 * Builds and sends a Zendesk support request for an issue chosen on an earlier screen, optionally
 * tied to a transaction and carrying one uploaded image. onCreate reads the main issue, an
 * optional sub-issue value, a transaction and a description from intent extras and fills the form.
 * The send button validates the form, writes subject, description, tag and custom field into the
 * shared CreateRequest, and submits it. Picking an image passes through a storage permission
 * check, the system picker and an upload whose token is stored on that same CreateRequest, so an
 * attachment is included only if its upload finished before send is pressed. While an upload runs,
 * send is disabled.
 */
package com.braletix.coinsapp.zendesk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.zendesk.CustomFieldOption;
import app.ui.BaseActivity;
import wallet.util.WalletUtils;
import com.segment.analytics.Analytics;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportIssueActivity extends BaseActivity {
    private TextView issueName;
    private View subIssueContainer;
    private Spinner subIssueSpinner;
    private SubIssueAdapter subIssueAdapter;
    private EditText issueDescription;
    private Button sendButton;
    private ProgressBar progressBar;
    private ProgressBar uploadProgress;
    private View transactionDetailsContainer;
    private View transactionHeaderContainer;
    private TextView transactionId;
    private TextView transactionAmount;
    private TextView transactionOutlet;
    private TextView transactionTime;
    private ImageView collapseIcon;
    private ImageView expandIcon;
    private View transactionContainer;
    /**
     * Starts false, so the first tap on the transaction header expands the details. It is flipped
     * after each tap.
     */
    private boolean transactionExpanded;
    private View transactionOutletContainer;
    /**
     * One request object lives for the whole screen. Uploads write its attachments, and each send
     * overwrites subject, email, description, tags and custom fields before submitting it.
     */
    private CreateRequest request;
    private TextView attachFile;
    private View additionalInfoContainer;
    private UploadProvider uploadProvider;
    /**
     * Token of the most recently uploaded attachment, kept so a later pick can delete that upload
     * before sending its replacement.
     */
    private String uploadToken;
    private TextView uploadProgressText;

    /**
     * True only when a non-null TRANSACTION extra was present. It decides the layout, the toolbar
     * title, and the subject and description format used on send.
     */
    private boolean hasTransaction;
    private CustomFieldOption mainIssue;
    private TransactionDetails transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);
        Analytics.with(this).track(ReportIssueActivity.class.getSimpleName());

        issueName = (TextView) findViewById(R.id.issueName);
        subIssueContainer = (View) findViewById(R.id.subIssueContainer);
        subIssueSpinner = (Spinner) findViewById(R.id.subIssueSpinner);
        issueDescription = (EditText) findViewById(R.id.issueDescription);
        sendButton = (Button) findViewById(R.id.sendMessage);
        transactionDetailsContainer = (View) findViewById(R.id.transactionDetailsContainer);
        transactionHeaderContainer = (View) findViewById(R.id.transactionHeaderContainer);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        uploadProgress = (ProgressBar) findViewById(R.id.uploadProgress);
        transactionId = (TextView) findViewById(R.id.transactionId);
        transactionAmount = (TextView) findViewById(R.id.transactionAmount);
        transactionOutlet = (TextView) findViewById(R.id.transactionOutlet);
        transactionTime = (TextView) findViewById(R.id.transactionTime);
        collapseIcon = (ImageView) findViewById(R.id.collapse);
        expandIcon = (ImageView) findViewById(R.id.expand);
        transactionContainer = (View) findViewById(R.id.transactionContainer);
        transactionOutletContainer = (View) findViewById(R.id.transactionOutletContainer);
        attachFile = (TextView) findViewById(R.id.attachFile);
        additionalInfoContainer = (View) findViewById(R.id.additionalInfoContainer);
        uploadProgressText = (TextView) findViewById(R.id.uploadProgressText);
        request = new CreateRequest();

        // A plain, single-line raw input type lets the keyboard offer a Done action instead of an
        // Enter key.
        issueDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
        issueDescription.setRawInputType(InputType.TYPE_CLASS_TEXT);

        hasTransaction = false;

        if (getIntent() != null) {
            if (getIntent().hasExtra("MAIN_ISSUE")) {
                mainIssue = (CustomFieldOption) getIntent().getSerializableExtra("MAIN_ISSUE");
                issueName.setText(mainIssue.name);

                // With no sub-options the spinner is hidden and subIssueAdapter stays null, which
                // later makes send use the main issue itself.
                if (mainIssue.subOptions == null || mainIssue.subOptions.size() == 0) {
                    subIssueContainer.setVisibility(View.GONE);
                } else {
                    subIssueAdapter = new SubIssueAdapter(this, mainIssue.subOptions);
                    subIssueSpinner.setAdapter(subIssueAdapter);
                    // "SUB_ISSUE" is compared against each option's value, not its name. If
                    // several options match, the last match stays selected. Example: a match on
                    // the third option (index 2) selects spinner position 3.
                    String subIssueName = getIntent().getStringExtra("SUB_ISSUE");
                    if (!TextUtils.isEmpty(subIssueName)) {
                        // the adapter's first row is a placeholder, so list positions are shifted by one
                        int index = 0;
                        for (CustomFieldOption c : mainIssue.subOptions) {
                            if (c.value.equals(subIssueName)) {
                                subIssueSpinner.setSelection(index + 1);
                            }
                            index++;
                        }
                    }
                }
            }

            if (getIntent().getSerializableExtra("TRANSACTION") != null) {
                transaction = (TransactionDetails)getIntent().getSerializableExtra("TRANSACTION");
                if (transaction != null) {
                    hasTransaction = true;
                    transactionId.setText(transaction.getShortHash());
                    transactionAmount.setText(transaction.amount);
                    // An empty transaction type hides the outlet row. The same check later decides
                    // whether an "Outlet:" line appears in the description.
                    if (TextUtils.isEmpty(transaction.type)) {
                        transactionOutletContainer.setVisibility(View.GONE);
                    } else {
                        transactionOutlet.setText(transaction.type);
                        transactionOutletContainer.setVisibility(View.VISIBLE);
                    }
                    transactionTime.setText(transaction.date);
                }
            }

            if (getIntent().getStringExtra("DESCRIPTION") != null) {
                String description = getIntent().getStringExtra("DESCRIPTION");
                issueDescription.setText(description);
                // Puts the cursor after the prefilled text so typing continues it.
                issueDescription.setSelection(description.length());
            }
        }

        // The transaction details block takes the place of the plain issue name line. Without a
        // transaction, the name is shown and the details are hidden.
        if (hasTransaction) {
            transactionDetailsContainer.setVisibility(View.VISIBLE);
            issueName.setVisibility(View.GONE);
        } else {
            transactionDetailsContainer.setVisibility(View.GONE);
            issueName.setVisibility(View.VISIBLE);
        }

        setToolbarTitle(hasTransaction ? "Report a transaction issue" : "Send us a message");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValid = true;

                // Without a main issue there is nothing to report. The sub-issue check runs only
                // when the spinner has more than its placeholder row. A selection whose value is
                // "none" counts as no choice.
                if (mainIssue == null) {
                    MessageBar.make(ReportIssueActivity.this, "Please select your issue", MessageBar.ALERT).show();
                    isValid = false;
                } else if (subIssueAdapter != null && subIssueAdapter.getCount() > 1) {
                    CustomFieldOption selected = (CustomFieldOption) subIssueSpinner.getSelectedItem();
                    if (!TextUtils.isEmpty(selected.value) && selected.value.equals("none")) {
                        MessageBar.make(ReportIssueActivity.this, "Please select your issue", MessageBar.ALERT).show();
                        isValid = false;
                    }
                }

                // The description check runs only if the issue checks passed, so at most one alert
                // appears per tap.
                if (isValid && TextUtils.isEmpty(issueDescription.getText())) {
                    MessageBar.make(ReportIssueActivity.this, "Please provide details to help us resolve your issue", MessageBar.ALERT).show();
                    isValid = false;
                }

                if (isValid) {
                    // Stays disabled until the create callback returns, so repeated taps cannot
                    // submit the same request twice.
                    sendButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    // A main issue without sub-options has no adapter and is itself the issue sent.
                    CustomFieldOption selected = subIssueAdapter != null ? (CustomFieldOption) subIssueSpinner.getSelectedItem() : mainIssue;
                    String subject;
                    String description;

                    if (hasTransaction && transaction != null) {
                        Analytics.with(ReportIssueActivity.this).track("Transaction Issue_User Clicks Report", null);
                        // Example: short hash "a1b2" and selected option "Missing funds" give the
                        // subject "(#a1b2) Missing funds". The description then lists the main
                        // issue name, amount, optional outlet, date and, after a blank line, the
                        // user's text.
                        subject = "(#" + transaction.getShortHash() + ") " + selected.name;
                        description = "Transaction Type: " + mainIssue.name + "\n";
                        description += "Amount: " + transaction.amount + "\n";
                        if (!TextUtils.isEmpty(transaction.type)) {
                            description += "Outlet: " + transaction.type + "\n";
                        }
                        description += "Date Created: " + transaction.date + "\n\n";
                        description += issueDescription.getText().toString() + "\n";
                    } else {
                        Analytics.with(ReportIssueActivity.this).track("Help_User Clicks Send Message", null);
                        subject = selected.name;
                        // Without a transaction the subject is just the selected option's name.
                        // The description holds the main issue name, a blank line and the user's
                        // text.
                        description = "Issue Type: " + mainIssue.name + "\n\n";
                        description += issueDescription.getText().toString() + "\n";
                    }

                    request.setSubject(subject);
                    // The email comes from the value stored by AppSession for this context.
                    request.setEmail(AppSession.getInstance().getStoredEmail(ReportIssueActivity.this));
                    request.setDescription(description);

                    // The selected option's value is sent twice: as the request's only tag and as
                    // the value of the custom field with id 28703082. When there are no
                    // sub-options, this is the main issue's value.
                    List<String> tags = new ArrayList<>();
                    tags.add(selected.value);
                    request.setTags(tags);
                    CustomField customField = new CustomField(28703082l, selected.value);
                    List<CustomField> customFields = new ArrayList<>();
                    customFields.add(customField);
                    request.setCustomFields(customFields);

                    // Both callbacks hide the progress bar and re-enable send. On success the user
                    // moves to ReportIssueSuccessActivity, and this screen is not finished.
                    ZendeskConfig.INSTANCE.provider().requestProvider().createRequest(request, new ZendeskCallback<CreateRequest>() {
                        @Override
                        public void onSuccess(CreateRequest createdRequest) {
                            progressBar.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            Intent intent = new Intent(ReportIssueActivity.this, ReportIssueSuccessActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(ErrorResponse errorResponse) {
                            progressBar.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ReportIssueActivity.this);
                            // The alert shows the error reason followed directly by the response
                            // body.
                            builder.setMessage(errorResponse.getReason()+errorResponse.getResponseBody());
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            // Skipped when the activity is finishing, because a dialog cannot be
                            // shown on a window that is going away.
                            if (!isFinishing()) builder.show();
                        }
                    });
                }
            }
        });

        transactionHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transactionExpanded) {
                    expandIcon.setVisibility(View.VISIBLE);
                    collapseIcon.setVisibility(View.GONE);
                    transactionContainer.setVisibility(View.GONE);
                } else {
                    expandIcon.setVisibility(View.GONE);
                    collapseIcon.setVisibility(View.VISIBLE);
                    transactionContainer.setVisibility(View.VISIBLE);
                }

                transactionExpanded = !transactionExpanded;
            }
        });

        subIssueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CustomFieldOption selected = (CustomFieldOption) subIssueSpinner.getSelectedItem();
                // Additional info is shown for any choice except one whose value is exactly
                // "none". An empty value also counts as a real choice, matching the send check,
                // which treats only "none" as unselected.
                boolean otherIssue = TextUtils.isEmpty(selected.value) || !selected.value.equals("none");
                additionalInfoContainer.setVisibility(otherIssue ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        subIssueSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the soft keyboard before the spinner opens. Returning false lets the
                // spinner still handle the touch and show its list. When nothing has focus, a new
                // View is used to supply the window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View v = getCurrentFocus();
                if (v == null)
                    v = new View(ReportIssueActivity.this);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        attachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 16 and up, reading the gallery needs READ_EXTERNAL_STORAGE. Without it,
                // the permission is requested with code 2, and onRequestPermissionsResult opens
                // the picker once it is granted. When a rationale is due, an info message appears
                // alongside the request. Below API 16 the picker opens directly.
                int hasRead = ContextCompat.checkSelfPermission(ReportIssueActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && hasRead != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ReportIssueActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        MessageBar.make(ReportIssueActivity.this, getString(R.string.permission_read_external_image), MessageBar.INFO).show();
                        ActivityCompat.requestPermissions(ReportIssueActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else {
                        ActivityCompat.requestPermissions(ReportIssueActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    pickImage();
                }
            }
        });
    }

    private void pickImage() {
        // Request code 1 identifies the picker's result in onActivityResult.
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // A cancelled pick or a missing result Intent does nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // The upload UI is switched on before any work, so every failure path must
                    // call setUploading(false) to bring back the attach control and the send
                    // button.
                    setUploading(true);
                    final Uri uri = data.getData();
                    ZendeskConfig config = ZendeskConfig.INSTANCE;
                    uploadProvider = config.provider().uploadProvider();
                    // a previously uploaded attachment is replaced by the new one
                    if (!TextUtils.isEmpty(uploadToken)) {
                        // Deleting the old attachment is best effort. On success or failure, the
                        // token is cleared and the new upload goes ahead.
                        uploadProvider.deleteAttachment(uploadToken, new ZendeskCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                uploadToken = null;
                                // These callbacks run outside the surrounding try block, so
                                // uploadFromUriOrReport supplies its own catch for exceptions
                                // thrown while starting the upload.
                                uploadFromUriOrReport(uri);
                            }

                            @Override
                            public void onError(ErrorResponse errorResponse) {
                                uploadToken = null;
                                uploadFromUriOrReport(uri);
                            }
                        });
                    } else {
                        uploadFromUri(uri);
                    }
                } catch (Exception e) {
                    setUploading(false);
                    MessageBar.make(this, "Upload failed", MessageBar.ALERT).show();
                    WalletUtils.reportThrowable(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the progress bar and text during an upload. The attach link becomes INVISIBLE rather
     * than GONE, so it keeps its space in the layout. Send is disabled so a request cannot go out
     * before the pending attachment is known.
     */
    private void setUploading(boolean uploading) {
        uploadProgress.setVisibility(uploading ? View.VISIBLE : View.GONE);
        uploadProgressText.setVisibility(uploading ? View.VISIBLE : View.GONE);
        attachFile.setVisibility(uploading ? View.INVISIBLE : View.VISIBLE);
        sendButton.setEnabled(!uploading);
    }

    private void uploadFromUriOrReport(final Uri uri) {
        try {
            uploadFromUri(uri);
        } catch (Exception e) {
            setUploading(false);
            MessageBar.make(this, "Upload failed", MessageBar.ALERT).show();
            WalletUtils.reportThrowable(e);
            e.printStackTrace();
        }
    }

    private void uploadFromUri(final Uri uri) {
        // Resolves the picked content URI to a file path through the MediaStore DATA column, then
        // uploads that file with the MIME type the resolver reports for the URI.
        final String[] filePathColumn = {MediaStore.Images.Media.DATA};
        final ContentResolver contentResolver = this.getContentResolver();
        final Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        final String picturePath;
        try {
            cursor.moveToFirst();
            picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        } finally {
            // The cursor is closed even if reading the column throws, and the exception still
            // reaches the caller's catch.
            if (cursor != null) cursor.close();
        }
        File file = new File(picturePath);
        final String contentType = contentResolver.getType(uri);
        uploadProvider.uploadAttachment(file.getName(), file, contentType, new ZendeskCallback<UploadResponse>() {
            @Override
            public void onSuccess(final UploadResponse uploadResponse) {
                setUploading(false);
                List<String> uploadTokens = new ArrayList<>();
                // Only the latest token is attached. The list is rebuilt with one entry, so
                // picking another image replaces the attachment instead of adding one.
                uploadToken = uploadResponse.getToken();
                uploadTokens.add(uploadResponse.getToken());
                request.setAttachments(uploadTokens);
                // Restyles the attach control to show that a file is attached and can be changed.
                attachFile.setText("Change file");
                attachFile.setTextColor(ContextCompat.getColor(ReportIssueActivity.this, R.color.dark_sky_blue));
                attachFile.setBackgroundResource(R.drawable.border_dark_sky_blue);
            }

            @Override
            public void onError(final ErrorResponse error) {
                setUploading(false);
                // A failure shows the server's reason, and the attach control returns so the user
                // can pick again.
                MessageBar.make(ReportIssueActivity.this, error.getReason(), MessageBar.ALERT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Code 2 is the storage request from the attach button. An empty result array
                // counts as denied and shows the permission message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    MessageBar.make(this, getString(R.string.permission_read_external_image), MessageBar.ALERT).show();
                }
            }
        }
    }
}
