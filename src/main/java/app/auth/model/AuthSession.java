package app.auth.model;

import app.travel.model.TravelListItem;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so any field added here must also be serializable; AsideCategory already is.
 */
public class AuthSession implements TravelListItem, Serializable {

    public AuthSession() {

    }

    public AuthSession(String username, String pageContent, String region, String referralCode) {
        this.username = username;
        this.pageContent = pageContent;
        this.region = region;
        this.referralCode = referralCode;
    }

    public AuthSession(String username, String pageContent, String region, String referralCode, String targetUrl) {
        this(username, pageContent, region, referralCode);
        this.targetUrl = targetUrl;
    }

    /**
     * False for both a null target URL and an empty one.
     */
    public boolean hasTargetUrl() {
        return this.targetUrl != null && !targetUrl.isEmpty();
    }

    public String targetUrl;
    public String username;

    public List<AsideCategory> accounts;

    public String pageContent;
    public String region;
    public String referralCode;
}
