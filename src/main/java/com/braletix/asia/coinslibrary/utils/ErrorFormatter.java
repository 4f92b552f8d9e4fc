package com.braletix.asia.coinslibrary.utils;

import java.util.Map;

/**
 * Turns a field error into a line for the user: "Label: message" when the error's code is a field
 * with a label, else the message alone.
 */
public class ErrorFormatter {

    public static String format(ApiError error, Map<String, String> fieldLabels) {
        String label = error.code != null && fieldLabels != null ? fieldLabels.get(error.code) : null;
        if (label == null) {
            return error.message;
        }
        return label + ": " + error.message;
    }
}
