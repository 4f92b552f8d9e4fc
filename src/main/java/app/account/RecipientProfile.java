package app.account;

import java.io.Serializable;
import java.util.Date;

public class RecipientProfile implements Serializable {

    public String id;
    public String message;
    public String type;
    public String link;
    public Date createdAt;
    /**
     * Starts false, meaning unread, until set.
     */
    public boolean read;

    public String getMessage() {
        return message;
    }

}
