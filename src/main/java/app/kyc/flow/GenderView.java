/*
 * Gender step screen: the common form callbacks plus setters for gender, birth country and
 * national ID.
 */
package app.kyc.flow;

public interface GenderView extends FormView {
    void setMale(boolean isMale);
    void setFemale(boolean isFemale);
    void setBirthCountry(String birthCountry);
    void setNationalIdNumber(String nationalIdNumber);
}
