/*
 * Empty marker interface that declares no methods or constants.
 */
package app.kyc.userinfo;

public interface NationalityTag {

}
