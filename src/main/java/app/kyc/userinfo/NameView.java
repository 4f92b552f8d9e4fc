/*
 * Name step view: setters for the three name fields and error setters for the two required ones.
 */
package app.kyc.userinfo;

public interface NameView extends BaseView {

    void setLastNameError(String controls_error_lastName);

    void setFirstNameError(String firstName);

    void setMiddleName(String middleName);

    void setLastName(String lastName);

    void setFirstName(String firstName);

}
