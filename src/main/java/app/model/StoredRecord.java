/*
 * Serializable holder for one record's status, category, date, amount, link, title, summary and
 * image link; it has no behaviour, and amount is a BigDecimal so exact decimal values are kept.
 */
package app.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class StoredRecord implements Serializable {

    public String status;
    public String category;
    public Date date;
    public BigDecimal amount;
    public String url;
    public String title;
    public String summary;
    public String imageUrl;
}
