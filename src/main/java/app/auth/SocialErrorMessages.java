/*
 * Supplies a shared error text for failed social-account linking, filling in a default the first
 * time it is read.
 */
package app.auth;

public class SocialErrorMessages {

    public static String socialErrorMessage;

    public static String getSocialErrorMessage(){
        if (socialErrorMessage == null){
            SocialErrorMessages.socialErrorMessage = "An error occurred while trying to connect your social  media account";
        }
        return SocialErrorMessages.socialErrorMessage;
    }
}
