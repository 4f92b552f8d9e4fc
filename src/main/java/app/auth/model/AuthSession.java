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

    public AuthSession(String username, String password, String region, String referralCode) {
        this.username = username;
        this.password = password;
        this.region = region;
        this.referralCode = referralCode;
    }

    public AuthSession(String username, String password, String region, String referralCode, String token) {
        this(username, password, region, referralCode);
        this.token = token;
    }

    /**
     * False for both a null token and an empty one.
     */
    public boolean hasToken() {
        return this.token != null && !token.isEmpty();
    }

    public String token;
    public String username;

    public List<AsideCategory> accounts;

    public String password;
    public String region;
    public String referralCode;
}
