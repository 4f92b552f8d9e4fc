/*
 * Carries one verification-status entry as Gson reads it from JSON. Id, type, status and flag are
 * matched by field name, and the nested RequirementsDto uses @SerializedName for its snake_case
 * keys. Accessors read and write the public fields directly.
 */
package com.braletix.coinsapp.kyc.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

public class VerificationStatusDto extends OutletDataSource {
    /**
     * Kept as a String here, unlike the int id of AddressVerificationDto.
     */
    public String id;
    public String type;
    public String status;
    public String flag;
    public RequirementsDto requirements;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getFlag() {
        return flag;
    }

    public RequirementsDto getRequirements() {
        return requirements;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setRequirements(RequirementsDto requirements) {
        this.requirements = requirements;
    }

    /**
     * Unlike the domain Requirements class, this also carries a deadline string; currentlyDue is
     * null when its key is absent and can also arrive as an empty array.
     */
    public static class RequirementsDto extends OutletDataSource {
        @SerializedName("current_deadline_at")
        public String currentDeadlineAt;

        @SerializedName("currently_due")
        public String currentlyDue[];

        public String getCurrentDeadlineAt() {
            return currentDeadlineAt;
        }

        public String[] getCurrentlyDue() {
            return currentlyDue;
        }

        public void setCurrentDeadlineAt(String currentDeadlineAt) {
            this.currentDeadlineAt = currentDeadlineAt;
        }

        public void setCurrentlyDue(String[] currentlyDue) {
            this.currentlyDue = currentlyDue;
        }
    }
}
