package com.braletix.asia.coinslibrary.utils;

import app.auth.ExchangeDetails;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * Uploads one image file to the storage bucket through an upload policy and keeps the URL of the
 * uploaded file in url. Blocking: the callers run upload on a background task.
 */
public class ImageUploader {

    /**
     * URL of the last successful upload; a failed upload leaves the previous value.
     */
    public String url;
    public int statusCode;

    /**
     * Returns true only when a session token exists, the policy was granted and the bucket
     * answered 200. folder is the upload target ("verification").
     */
    public boolean upload(String path, String folder) {
        if (path == null || AppSession.getInstance().token == null || AppSession.getInstance().token.trim().equals("")) {
            return false;
        }
        try {
            ExchangeDetails policy = new ExchangeDetails();
            if (!policy.requestUploadPolicy("file.jpg", folder)) {
                return false;
            }
            policy.statusCode = 0;
            String result = policy.uploadForm(policy.bucketUrl, policy.formData, path);
            statusCode = policy.statusCode;
            if (result != null && policy.statusCode == 200) {
                policy.uploadPath = policy.bucketUrl + "/" + policy.key;
                url = policy.uploadPath;
                return true;
            }
        } catch (Exception e) {
            WalletUtils.reportException(e);
        }
        return false;
    }
}
