/*
 * Serializable red envelope entry carrying display text, currency, sender, an exact BigDecimal
 * value, an enabled flag, its request and an optional API error. Getters exist only for label,
 * reference, sender name, currency, enabled state and the error; the other fields are read
 * directly.
 */
package app.redenvelope;

import app.auth.ApiErrorResponse;

import java.io.Serializable;
import java.math.BigDecimal;

public class RedEnvelopeItem implements Serializable {
    public String label;
    public String reference;
    public String title;
    public String subtitle;
    public String detail;
    public String currency;
    public String senderName;
    /** The id of the wallet transaction that paid this entry out (its tx id, route or transfer reference). */
    public String transactionId;
    public BigDecimal value;
    public boolean enabled;
    /**
     * Back-reference to the request, whose items list holds entries of this type.
     */
    public RedEnvelopeRequest request;
    public ApiErrorResponse apiErrorResponse;

    public ApiErrorResponse getApiErrorResponse() {
        return apiErrorResponse;
    }

    public String getLabel() {
        return label;
    }

    public String getReference() {
        return reference;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * These setters leave the title, subtitle and detail fields untouched.
     */
    public void setTitle(String text) {
    }

    public void setSubtitle(String text) {
    }

    public void setDetail(String text) {
    }
}
