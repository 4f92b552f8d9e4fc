/*
 * A shared, mutable static array of three permission name strings.
 */
package app.auth4;

public class LoginPermissions {

    public static String[] PERMISSIONS = new String[] {
            "public_profile",
            "user_friends",
            "email"
    };
}
