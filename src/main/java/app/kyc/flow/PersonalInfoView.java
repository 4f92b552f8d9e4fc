/*
 * Personal details screen: the common form callbacks plus setters for names, gender, birth date
 * text, nationality, birth country and national ID.
 */
package app.kyc.flow;

public interface PersonalInfoView extends FormView{

    void setFirstName(String firstName);
    void setDateOfBirth(String dateOfBirth);
    void setMiddleName(String middleName);
    void setMale(boolean isMale);
    void setFemale(boolean isFemale);
    void setNationality(String nationality);
    void setBirthCountry(String birthCountry);
    void setNationalIdNumber(String nationalIdNumber);
    void setLastName(String lastName);
}
