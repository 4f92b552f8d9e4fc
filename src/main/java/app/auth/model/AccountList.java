/*
 * Holds the list of AuthSession accounts in its public field.
 */
package app.auth.model;

import java.util.List;

public class AccountList {
    public List<AuthSession> accounts;
}
