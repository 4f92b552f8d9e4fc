/*
 * Builds display strings for an amount held as text, picking a suffix or prefix from isPercent and
 * currencyCode, and answers whether an amount is present and whether status equals "active".
 */
package app.amount;

/**
 * Amount format
 */
public class AmountFormatter {
    public String amount;
    public String amountText;
    public String currencyCode;
    public String label;
    public boolean isPercent;
    public String status;

    public String formatAmount() {
        final String suffix;
        if (isPercent) {
            suffix = "%";
        } else if (currencyCode.equals("CLP")) {
            suffix = " BITS";
        } else if (currencyCode.equals("PBTC")) {
            suffix = " PHP";
        } else {
            suffix = " " + currencyCode;
        }
        return amount + suffix;
    }

    public String formatAmountWithSymbol() {
        if (isPercent) {
            return amount + "%";
        } else if (currencyCode.equals("CLP")) {
            return amount + " BITS";
        } else if (currencyCode.equals("PBTC")) {
            // Unlike formatAmount, PBTC puts the peso sign before the amount: amount "5" gives
            // "₱5".
            return "\u20b1" + amount;
        } else {
            return amount + " " + currencyCode;
        }
    }

    /**
     * @return true if there's an amount to display.
     */
    public boolean hasAmount() {
        // Compares text only, so "0.00" still counts as an amount.
        return (amount != null && !amount.equals("0") && !amount.equals("0.0"));
    }

    /**
     * @return true while the mission is still open ("active"); a completed mission returns false.
     */
    public boolean isActive() {
        return "active".equals(status);
    }
}
