/*
 * Serializable holder for optional claim answers; CashInClaimRequest copies each one into the
 * request body only when it is non-empty.
 */
package app.torbetia;

import java.io.Serializable;

public class CashInClaimDetails implements Serializable {

    public String id;
    public String transactionReason;
    public String relationshipToSender;
    public String fundsSource;
    public String employer;
    public String occupation;
    public String employmentPositionLevel;

}
