/*
 * Builds and submits a support request for a chosen issue, with an optional transaction summary
 * and an optional image attachment. onCreate reads the MAIN_ISSUE, SUB_ISSUE, TRANSACTION and
 * DESCRIPTION extras and wires three buttons. Attach goes through a storage-permission controller
 * to the image picker (request code 1), then to onActivityResult, which removes any earlier upload
 * before uploadAttachment stores the new token. Change issue opens SubIssueTypesActivity in pick
 * mode (request code 10), and the chosen value comes back to replace selectedSubIssue. Send
 * validates the input, builds subject, body, tags and a custom field into the shared
 * createRequest, submits it, and opens ReportIssueSuccessActivity on success.
 */
package com.braletix.coinsapp.helpcenter.issues.listing;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.helpcenter.issues.report.ReportIssueSuccessActivity;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.tree.TreeItem;
import app.ui.BaseActivity;
import fingerprint.cookie.ErrorLogger;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.helpcenter.model.TicketSummary;
import app.helpcenter.support.TransactionHistoryItemView;
import app.config.ImageUtils;
import com.segment.analytics.Analytics;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zendesk.support.CreateRequest;
import zendesk.support.CustomField;
import zendesk.support.Request;
import zendesk.support.Support;
import zendesk.support.UploadProvider;
import zendesk.support.UploadResponse;
import com.devspark.appmsg.AppMsg;

public class ReportIssueActivity extends BaseActivity {

    /**
     * Request code for the sub-issue picker. The image picker uses 1 and the storage permission
     * request uses 2, and onActivityResult and onRequestPermissionsResult tell them apart by these
     * values.
     */
    private static final int ISSUE_SELECT_REQ_CODE = 10;

    public TextView subIssueName;

    public View subIssueContainer;

    public EditText description;

    public Button sendButton;

    public LinearLayout transactionDetailsContainer;

    public ProgressBar progressBar;

    /**
     * Set from the MAIN_ISSUE extra. Its children are the candidates searched by findSubIssue, and
     * its key goes into the request body.
     */
    public TreeItem mainIssue;

    /**
     * The sub-issue the request is filed under. Send does nothing while it is null, which is the
     * case when mainIssue has no children.
     */
    public TreeItem selectedSubIssue;

    public TicketSummary transaction;

    /**
     * One instance lives for the whole screen. A successful upload sets its attachments, and Send
     * later fills in the other fields, so an attachment uploaded earlier travels with the request.
     */
    public CreateRequest createRequest;

    public Button attachButton;

    public UploadProvider uploadProvider;

    public View uploadProgress;

    public TextView uploadProgressText;

    /**
     * True only when a TRANSACTION extra was present. It chooses both the visibility of the
     * transaction panel and the subject and body format used on send.
     */
    public boolean hasTransaction;

    /**
     * Created at the end of onCreate. onStart, which runs after onCreate, relies on it already
     * existing when it registers the listener.
     */
    public PermissionController attachmentController;

    public Button changeIssueButton;

    /**
     * Token of the currently attached upload. When the user picks a new file it is used to delete
     * the previous upload first, and it is cleared either way.
     */
    public String attachmentToken;

    /**
     * Only code 2, the code passed to requestReadStoragePermission below, is handled. The result
     * goes back to the controller's ensureGranted, and other codes are ignored.
     */
    public void onRequestPermissionsResult(
        int requestCode,
        String permissions[],
        int[] grantResults
    ) {
        switch (requestCode) {
            case 2: {
                attachmentController.ensureGranted();
                break;
            }
        }
    }

    /**
     * The static helpers let the anonymous Zendesk callbacks reach members of this activity
     * through an explicit instance.
     */
    public static TextView getUploadProgressText(ReportIssueActivity activity) {
        return activity.uploadProgressText;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The controller listens for permission changes only while the activity is started. onStop
        // removes the listener, keeping registrations paired.
        attachmentController.permissions.addListener(attachmentController);
    }

    @Override
    public void onStop() {
        super.onStop();
        attachmentController.permissions.removeListener(attachmentController);
    }

    public static void launchFilePicker(ReportIssueActivity activity) {
        activity.openFilePicker();
    }

    public static void uploadAttachmentFor(ReportIssueActivity activity, final Uri imageUri) {
        activity.uploadAttachment(imageUri);
    }

    public static void setUploadingFor(ReportIssueActivity activity, boolean isUploading) {
        activity.setUploading(isUploading);
    }

    /**
     * Disabling send while an upload is running means a request cannot go out before its
     * attachment token is set. The attach button becomes INVISIBLE, not GONE, so it keeps its
     * place in the layout.
     */
    public final void setUploading(boolean isUploading) {
        uploadProgress.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        uploadProgressText.setVisibility(isUploading ? View.VISIBLE: View.GONE);
        attachButton.setVisibility(isUploading ? View.INVISIBLE: View.VISIBLE);
        sendButton.setEnabled(!isUploading);

        if (isUploading) {
            uploadProgressText.setText("Attaching...");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the image picker started by openFilePicker.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // Progress is shown before the URI is resolved, so every failure path below
                    // must call setUploading(false) again.
                    setUploading(true);

                    Uri dataUri = data.getData();
                    final Uri imageUri = ImageUtils.getImageUri(this, dataUri);

                    // Without a Support provider there is nothing to upload to, so the screen
                    // closes.
                    if (Support.INSTANCE.provider() != null) {
                        uploadProvider = Support.INSTANCE.provider().uploadProvider();

                        // Replacing a file deletes the old upload first. Both success and error
                        // clear the token and then upload the new image, so a failed delete never
                        // blocks the replacement.
                        if (!TextUtils.isEmpty(attachmentToken)) {
                            uploadProvider.deleteAttachment(
                                attachmentToken,
                                new ZendeskCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void v) {
                                        attachmentToken = null;
                                        uploadAttachmentFor(ReportIssueActivity.this, imageUri);
                                    }

                                    @Override
                                    public void onError(
                                        ErrorResponse error
                                    ) {
                                        attachmentToken = null;
                                        uploadAttachment(imageUri);
                                    }
                                }
                            );
                        } else {
                            uploadAttachment(imageUri);
                        }
                    } else {
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    setUploading(false);

                    AppMsg.makeText(
                        this,
                        "Upload failed",
                        AppMsg.STYLE_ALERT
                    ).show();

                    ErrorLogger.log(e);

                    e.printStackTrace();
                }
            }
        } else if (requestCode == ISSUE_SELECT_REQ_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String subIssueValue = data.getStringExtra("subIssueValue");
                // The value is matched against mainIssue's children and the name label is updated
                // to the match's key.
                selectedSubIssue = findSubIssue(subIssueValue);
                subIssueName.setText(selectedSubIssue.key);
            }
        }
    }

    /**
     * Needs uploadProvider to have been set by onActivityResult. If the URI resolves to no file
     * path, the upload is abandoned with the same "Upload failed" alert.
     */
    public final void uploadAttachment(final Uri imageUri) {
        String imagePath = ImageUtils.getImagePath(this, imageUri);
        if (imagePath == null) {
            setUploading(false);
            AppMsg.makeText(this, "Upload failed", AppMsg.STYLE_ALERT).show();
            return;
        }

        ContentResolver cR = getContentResolver();
        final File file = new File(imagePath);

        // The MIME type comes from the content resolver for the original URI, not from the file
        // path.
        String mimeType = cR.getType(imageUri);

        uploadProvider.uploadAttachment(file.getName(), file, mimeType, new ZendeskCallback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse uploadResponse) {

                setUploadingFor(ReportIssueActivity.this, false);

                // A new one-element list replaces the request's attachments, so only the most
                // recently uploaded file is sent.
                List<String> uploadTokens = new ArrayList<>();

                attachmentToken = uploadResponse.getToken();

                uploadTokens.add(uploadResponse.getToken());
                createRequest.setAttachments(uploadTokens);

                // The button label and the status line switch to show that a file is now attached
                // and can be replaced.
                attachButton.setText("Change file");
                getUploadProgressText(ReportIssueActivity.this).setText(file.getName() + " has been attached");
                getUploadProgressText(ReportIssueActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ErrorResponse error) {

                // On failure the buttons are restored, the server's reason is shown, and the
                // previous attachments on createRequest stay as they were.
                setUploadingFor(ReportIssueActivity.this, false);

                AppMsg.makeText(
                    ReportIssueActivity.this,
                    error.getReason(),
                    AppMsg.STYLE_ALERT
                ).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);

        Analytics.with(this).screen(null, ReportIssueActivity.class.getSimpleName(), null, null);

        subIssueName = (TextView) findViewById(R.id.subIssueName);
        subIssueContainer = findViewById(R.id.subIssueContainer);
        description = (EditText) findViewById(R.id.issueDescription);
        sendButton = (Button) findViewById(R.id.sendMessage);
        transactionDetailsContainer = (LinearLayout) findViewById(R.id.transactionDetailsContainer);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        uploadProgress = (ProgressBar) findViewById(R.id.uploadProgress);
        attachButton = (Button) findViewById(R.id.attachFile);
        findViewById(R.id.additionalInfoContainer);
        uploadProgressText = (TextView) findViewById(R.id.uploadProgressText);
        changeIssueButton = (Button) findViewById(R.id.changeIssueBtn);

        createRequest = new CreateRequest();

        // The keyboard shows a Done action for the description field.
        description.setImeOptions(EditorInfo.IME_ACTION_DONE);
        description.setRawInputType(InputType.TYPE_CLASS_TEXT);

        hasTransaction = false;

        if (getIntent() != null) {
            if (getIntent().hasExtra("MAIN_ISSUE")) {
                mainIssue = (TreeItem) getIntent().getSerializableExtra("MAIN_ISSUE");

                // With no children the sub-issue row is hidden and selectedSubIssue stays null.
                if (mainIssue.children == null || mainIssue.children.size() == 0) {
                    subIssueContainer.setVisibility(View.GONE);
                } else {
                    // SUB_ISSUE preselects a child by value. If it is missing or matches nothing,
                    // the first child is used. For example, with children of value a and b and
                    // SUB_ISSUE "x", a is selected.
                    String subIssueValue = getIntent().getStringExtra("SUB_ISSUE");
                    
                    if (!TextUtils.isEmpty(subIssueValue)) {
                        selectedSubIssue = findSubIssue(subIssueValue);
                    }

                    if (selectedSubIssue == null) {
                        selectedSubIssue = mainIssue.children.get(0);
                    }

                    subIssueName.setText(selectedSubIssue.key);
                }
            }

            // A TicketSummary extra turns on transaction mode and is shown in the details
            // container as a bound history row.
            if (getIntent().getSerializableExtra("TRANSACTION") != null) {
                transaction = (TicketSummary) getIntent().getSerializableExtra("TRANSACTION");

                if (transaction != null) {
                    hasTransaction = true;

                    TransactionHistoryItemView transactionView = new TransactionHistoryItemView(this);
                    transactionView.bindSummary(transaction);
                    transactionDetailsContainer.addView(transactionView);
                }
            }

            // A prefilled description places the cursor at its end, so typing continues after the
            // given text.
            if (getIntent().getStringExtra("DESCRIPTION") != null) {
                String descriptionValue = getIntent().getStringExtra("DESCRIPTION");
                description.setText(descriptionValue);
                description.setSelection(descriptionValue.length());
            }
        }

        if (hasTransaction) {
            transactionDetailsContainer.setVisibility(View.VISIBLE);
        } else {
            transactionDetailsContainer.setVisibility(View.GONE);
        }

        setStyledTitle("Send us a Message", false);

        sendButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String subject;
                    String body;
                    // The selection is captured once, so the checks and the request below all use
                    // the same sub-issue.
                    final TreeItem issue = selectedSubIssue;

                    boolean canContinue = false;

                    // The value "none" is treated as "nothing selected" and triggers a prompt. An
                    // empty description triggers a different prompt. A null issue returns without
                    // any message.
                    if (issue != null) {
                        if (!TextUtils.isEmpty(issue.value) && issue.value.equals("none")) {
                            AppMsg.makeText(
                                ReportIssueActivity.this,
                                "Please select your issue",
                                AppMsg.STYLE_ALERT
                            ).show();
                        } else if (!TextUtils.isEmpty(description.getText())) {
                            canContinue = true;
                        } else {
                            AppMsg.makeText(
                                ReportIssueActivity.this,
                                "Please provide details to help us resolve your issue",
                                AppMsg.STYLE_ALERT
                            ).show();
                        }
                    }

                    if (!canContinue) {
                        return;
                    }

                    // The button stays disabled and the progress bar stays visible until one of
                    // the create callbacks runs.
                    sendButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);

                    if (hasTransaction && transaction != null) {
                        Analytics.with(ReportIssueActivity.this).track(
                            "Transaction Issue_User Clicks Report",
                            null,
                            null
                        );

                        // Only the first six characters of requestId are used. For example,
                        // "ABCDEF1234" with key "Late" gives "(#ABCDEF) Late". A shorter id is
                        // used whole, and a null id is concatenated as the text "null".
                        subject = "(#"
                            + (
                                transaction.requestId != null && transaction.requestId.length() >= 6 ?
                                    transaction.requestId.substring(0, 6) :
                                    transaction.requestId
                            )
                            + ") "
                            + issue.key
                        ;

                        // The main issue key serves as the transaction type and the summary's
                        // subject field as the amount.
                        body = "Transaction Type: "
                            + mainIssue.key
                            + "\n"
                            + "Amount: "
                            + transaction.subject
                            + "\n";

                        // The Outlet line is added only when authorName is non-empty.
                        if (!TextUtils.isEmpty(transaction.authorName)) {
                            body = body
                                + "Outlet: "
                                + transaction.authorName
                                + "\n";
                        }

                        body = body
                            + "Date Created: "
                            + transaction.updatedAt
                            + "\n\n";

                    } else {
                        Analytics.with(ReportIssueActivity.this).track(
                            "Help_User Clicks Send Message",
                            null,
                            null
                        );

                        subject = issue.key;

                        body = "Issue Type: "
                            + mainIssue.key
                            + "\n\n";
                    }

                    // The user's description always ends the body, after either header block.
                    body = body
                        + description.getText().toString()
                        + "\n";

                    createRequest.setSubject(subject);
                    createRequest.setDescription(body);

                    // The sub-issue value is sent both as the only tag and as the value of one
                    // custom field with a fixed id.
                    List<String> tags = new ArrayList<String>();
                    tags.add(issue.value);

                    createRequest.setTags(tags);

                    CustomField subIssueField = new CustomField(28703082L, issue.value);

                    List<CustomField> customFields = new ArrayList<>();
                    customFields.add(subIssueField);

                    createRequest.setCustomFields(customFields);

                    // Without a Support provider the screen closes instead of sending, and the
                    // button stays disabled.
                    if (Support.INSTANCE.provider() != null) {
                        Support.INSTANCE.provider().requestProvider().createRequest(createRequest, new ZendeskCallback<Request>() {
                            @Override
                            public void onSuccess(Request request) {
                                // Both callbacks hide the progress bar and enable Send again. On
                                // success the new request's id is passed on, and this screen stays
                                // on the back stack.
                                progressBar.setVisibility(View.GONE);
                                sendButton.setEnabled(true);

                                Intent intent = new Intent(ReportIssueActivity.this, ReportIssueSuccessActivity.class);
                                intent.putExtra("pin", AppSession.getInstance().pin);
                                intent.putExtra("issue_id", request.getId());
                                startActivity(intent);
                            }

                            @Override
                            public void onError(ErrorResponse errorResponse) {
                                progressBar.setVisibility(View.GONE);
                                sendButton.setEnabled(true);

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReportIssueActivity.this);
                                // The reason and the raw response body are joined with no
                                // separator into the alert text.
                                alertDialog.setMessage(errorResponse.getReason() + errorResponse.getResponseBody());
                                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                // A dialog can't be shown on an activity that is finishing, so the
                                // alert is skipped in that case.
                                if (!isFinishing()) {
                                    alertDialog.show();
                                }
                            }
                        });
                    } else {
                        finish();
                    }
                }
            }
        );

        // check if permission to access device files is required
        attachButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachmentController.checkPermission();
                }
            }
        );

        // The handler supplies the platform checks. Its request code 2 is the code
        // onRequestPermissionsResult listens for, and the file picker opens only from onGranted.
        attachmentController = new PermissionController(
            new ReadStorageRationale(sendButton),
            new PermissionHandler() {
                @Override
                public PermissionState getPermissionState() {
                    return WalletUtils.checkReadStoragePermission(ReportIssueActivity.this);
                }

                @Override
                public void requestPermission() {
                    WalletUtils.requestReadStoragePermission(
                        ReportIssueActivity.this,
                        2
                    );
                }

                @Override
                public void onGranted() {
                    launchFilePicker(ReportIssueActivity.this);
                }
            }
        );

        changeIssueButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reopens the list of mainIssue's children, this time in pick mode.
                    openSubIssuePicker(mainIssue);
                }
            }
        );

    }

    /**
     * Mode 1 makes SubIssueTypesActivity return the tapped child's value as a result instead of
     * loading articles. The result comes back under ISSUE_SELECT_REQ_CODE.
     */
    public void openSubIssuePicker(TreeItem treeItem) {
        Intent intent = new Intent(ReportIssueActivity.this, SubIssueTypesActivity.class);
        intent.putExtra("issue", treeItem);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("mode", 1);
        startActivityForResult(intent, ISSUE_SELECT_REQ_CODE);
    }

    /**
     * A linear search that returns the first child whose value equals subIssueValue, or null when
     * none does. mainIssue.children must be non-null.
     */
    public final TreeItem findSubIssue(String subIssueValue) {
        TreeItem subIssue = null;

        // find sub issue
        for (TreeItem item : mainIssue.children) {
            if (item.value.equals(subIssueValue)) {
                subIssue = item;
                break;
            }
        }

        return subIssue;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * File attachment logic
     */
    public final void openFilePicker() {
        // Request code 1 routes the picked image to the upload branch of onActivityResult.
        ImageUtils.pickImage(this, 1);
    }
}
