/*
 * Domain form of a verification-status entry that decides, from its status string and outstanding
 * requirements, whether the entry qualifies for a KYC refresh. isKycRefresherCandidate builds on
 * hasPendingRequirementDue, which reads only requirements.currentlyDue.
 */
package com.braletix.coinsapp.kyc.domain;

import app.outlet.network.OutletDataSource;

public class VerificationStatus extends OutletDataSource {
    public String id;
    public String type;
    public String status;
    public String flag;
    public Requirements requirements;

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

    public Requirements getRequirements() {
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

    public void setRequirements(Requirements requirements) {
        this.requirements = requirements;
    }

    /**
     * True only when requirements and its currentlyDue array are both non-null and the array has
     * at least one entry; an empty array counts as nothing due.
     */
    public boolean hasPendingRequirementDue() {
        if (requirements != null) {
            if (requirements.currentlyDue != null && requirements.currentlyDue.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches are case-sensitive. "pending" qualifies on its own, while "approved" or "rejected"
     * also need an item due. For example, approved with currentlyDue [x] gives true, approved with
     * [] gives false, and a null status gives false.
     */
    public boolean isKycRefresherCandidate() {
        boolean isCandidate = (status != null && status.equals("pending")) ||
                (status != null && status.equals("approved") && hasPendingRequirementDue()) ||
                (status != null && status.equals("rejected") && hasPendingRequirementDue());

        return isCandidate;
    }

    public static class Requirements {
        public String currentlyDue[];
    }
}
