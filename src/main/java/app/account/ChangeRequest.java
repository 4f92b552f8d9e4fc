package app.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A pending change of the account's email or phone number: it takes effect at scheduledAt unless
 * the user stops it before then.
 */
public class ChangeRequest implements Serializable {

    @SerializedName("id")
    public String requestId;

    /** "email" or "phone". */
    @SerializedName("type")
    public String type;

    /** "pending" until the change is applied or canceled. */
    @SerializedName("status")
    public String status;

    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("scheduled_at")
    public Date scheduledAt;

    public boolean isPending() {
        return "pending".equals(status);
    }
}
