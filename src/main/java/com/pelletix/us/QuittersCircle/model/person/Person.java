/*
 * Holds one user's profile in memory and turns it into a row of encrypted column values for the
 * local database. Fields start as empty strings, false or zero, except gender, which starts null;
 * values arrive through the all-fields constructor or the setters. Equality and hashing look only
 * at the janrainId, names, email, server photo path and the two support-relation flags, while
 * isDualRole and getLastWeekEnd read the role flags and timestamps. toContentValues is the path
 * from this object to storage: each field is turned into text, encrypted with the two database
 * keys and put under its column name.
 */
package com.pelletix.us.QuittersCircle.model.person;

import android.content.ContentValues;

import com.pelletix.us.QuittersCircle.Utils.CipherUtil;
import com.pelletix.us.QuittersCircle.database.DatabaseHelper;

public class Person {

    private String janrainId = "";
    private String firstName = "";
    private String lastName = "";
    private String password = "";
    private String email = "";
    private boolean quitterFlag = false;
    private boolean supporterFlag = false;
    private boolean optInPreferences = false;
    private String profilePhotoPath = "";
    private String serverProfilePhotoPath = "";
    private long registrationTimestamp = 0;
    private String quitterCode = "";
    private String quittersList = "";
    /**
     * isSupportedQuitter and isSupporter are separate from quitterFlag and supporterFlag: equals
     * and hashCode use only this pair, isDualRole only the other, so changing one pair leaves the
     * other's results unchanged.
     */
    private boolean isSupportedQuitter = false;
    private boolean isSupporter = false;
    /**
     * personId is set only through setPersonId; the constructor leaves it empty and
     * toContentValues does not write it, so it lives only in memory and in toString.
     */
    private String personId = "";
    private String dateOfBirth = "";
    private String organizationId = "";
    /**
     * gender has no initial value, so it stays null after the no-argument constructor until
     * setGender runs, and toString then prints the text null.
     */
    private String gender;
    private double userRegisteredOnVersion;
    private long roleChangeTimestamp = 0;

    public Person() {
    }

    public Person(String janrainID, String firstName, String lastName, String password, String email,
                  boolean quitterFlag, boolean supporterFlag, boolean optInPreferences, String profilePhotoPath,
                  String serverProfilePhotoPath, long registrationTimestamp, String quitterCode, String quittersList,
                  boolean isSupportedQuitter, boolean isSupporter, String dateOfBirth, String organization_id, String gender,
                  double userRegisteredOnVersion, long roleChangeTimestamp) {


        // The constructor copies every argument as given, nulls included, overwriting the field
        // defaults; email is not lowercased on this path, unlike in setEmail.
        this.janrainId = janrainID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
        this.email = email;
        this.quitterFlag = quitterFlag;
        this.supporterFlag = supporterFlag;
        this.optInPreferences = optInPreferences;
        this.profilePhotoPath = profilePhotoPath;
        this.serverProfilePhotoPath = serverProfilePhotoPath;
        this.registrationTimestamp = registrationTimestamp;
        this.quitterCode = quitterCode;
        this.isSupportedQuitter = isSupportedQuitter;
        this.isSupporter = isSupporter;
        this.quittersList = quittersList;
        this.dateOfBirth = dateOfBirth;
        this.organizationId = organization_id;
        this.gender = gender;
        this.userRegisteredOnVersion = userRegisteredOnVersion;
        this.roleChangeTimestamp = roleChangeTimestamp;
    }


    public String getQuittersList() {
        return quittersList;
    }


    public void setUserRegisteredOnVersion(double userRegisteredOnVersion) {
        this.userRegisteredOnVersion = userRegisteredOnVersion;
    }

    public void setRegistrationTimestamp(long registrationTimestamp) {
        this.registrationTimestamp = registrationTimestamp;
    }

    public void setPersonId(String personId) {

        this.personId = personId;
    }

    public void setQuitterFlag(boolean quitterFlag) {
        this.quitterFlag = quitterFlag;
    }

    public String getJanrainId() {
        return janrainId;
    }

    public void setRoleChangeTimestamp(long roleChangeTimestamp) {
        this.roleChangeTimestamp = roleChangeTimestamp;
    }

    public void setQuittersList(String quittersList) {
        this.quittersList = quittersList;
    }

    public void setSupporterFlag(boolean supporterFlag) {
        this.supporterFlag = supporterFlag;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setJanrainId(String janrainId) {
        this.janrainId = janrainId;
    }


    public void setOptInPreferences(boolean optInPreferences) {
        this.optInPreferences = optInPreferences;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setSupporter(boolean supporter) {
        isSupporter = supporter;
    }


    public String getPassword() {
        return password;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSupportedQuitter(boolean supportedQuitter) {
        isSupportedQuitter = supportedQuitter;
    }


    public String getEmail() {
        return email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isQuitterFlag() {
        return quitterFlag;
    }

    public void setEmail(String email) {
        // Lowercasing makes emails that differ only in case compare equal in equals and hash
        // alike; a null argument throws NullPointerException here.
        this.email = email.toLowerCase();
    }

    public boolean isSupporterFlag() {
        return supporterFlag;
    }

    public void setProfilePhotoPath(String profilePhotoPath) {
        this.profilePhotoPath = profilePhotoPath;
    }

    public boolean isOptInPreferences() {
        return optInPreferences;
    }

    public void setServerProfilePhotoPath(String serverProfilePhotoPath) {
        this.serverProfilePhotoPath = serverProfilePhotoPath;
    }

    public String getProfilePhotoPath() {
        return profilePhotoPath;
    }

    public void setQuitterCode(String quitterCode) {
        this.quitterCode = quitterCode;
    }


    public String getServerProfilePhotoPath() {
        return serverProfilePhotoPath;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }


    public long getRegistrationTimestamp() {
        return registrationTimestamp;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }


    public String getQuitterCode() {
        return quitterCode;
    }


    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isSupporter() {
        return isSupporter;
    }


    public boolean isSupportedQuitter() {
        return isSupportedQuitter;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public double getUserRegisteredOnVersion() {
        return userRegisteredOnVersion;
    }

    public String getGender() {
        return gender;
    }

    public long getRoleChangeTimestamp() {
        return roleChangeTimestamp;
    }

    /**
     * True for a person who is both a quitter and a supporter.
     */
    public boolean isDualRole() {
        return quitterFlag && supporterFlag;
    }

    /**
     * End of the person's first week: seven days after the role change, or after registration
     * when there was no role change.
     */
    public long getLastWeekEnd() {
        // A roleChangeTimestamp of 0 means no role change, so the start falls back to
        // registration; any nonzero value wins, even one earlier than registration.
        long start = roleChangeTimestamp != 0 ? roleChangeTimestamp : registrationTimestamp;
        // Seven days is 604,800,000 ms; with registration at 1,000,000 and no role change the
        // result is 605,800,000. The 7L keeps the product in long arithmetic.
        return start + 7L * 24 * 60 * 60 * 1000;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null and accepts subclasses, so equals(null) is false.
        if (!(o instanceof Person)) return false;

        Person person = (Person) o;

        // Only seven fields take part: these two booleans and five strings. Password, role flags,
        // timestamps, codes and the rest are ignored, so two objects differing only there are
        // equal.
        if (isSupportedQuitter != person.isSupportedQuitter)
            return false;
        if (isSupporter != person.isSupporter)
            return false;
        // Each string comparison is null-aware: two nulls match, null against a value does not.
        if (email != null ? !email.equals(person.email) : person.email != null)
            return false;
        if (firstName != null ? !firstName.equals(person.firstName) : person.firstName != null)
            return false;
        if (janrainId != null ? !janrainId.equals(person.janrainId) : person.janrainId != null)
            return false;
        if (lastName != null ? !lastName.equals(person.lastName) : person.lastName != null)
            return false;

        return serverProfilePhotoPath != null ? serverProfilePhotoPath.equals(person.serverProfilePhotoPath) : person.serverProfilePhotoPath == null;

    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal objects hash equally; each step
        // multiplies by 31 and adds the next field's hash, using 0 for null and 1 or 0 for
        // booleans. Example: all five strings null and both booleans true gives 0 through the
        // strings, then 1, then 31*1+1 = 32.
        int result = janrainId != null ? janrainId.hashCode() : 0;
            result = (31 * result )+ (firstName != null ? firstName.hashCode() : 0);
            result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
            result = 31 * result + (email != null ? email.hashCode() : 0);
            result = 31 * result + (serverProfilePhotoPath != null ? serverProfilePhotoPath.hashCode() : 0);
            result = 31 * result + (isSupportedQuitter ? 1 : 0);
            result = 31 * result + (isSupporter ? 1 : 0);
           return result;
    }

    @Override
    public String toString() {
        // The password is always printed as four asterisks, never its value; dateOfBirth is left
        // out, and every other field, personId included, appears as stored.
        return "Person{" +
                "janrainID='" + janrainId + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", password='" + "****" + '\'' +
                ", email='" + email + '\'' +
                ", quitterFlag=" + quitterFlag +
                ", supporterFlag=" + supporterFlag +
                ", optInPreferences=" + optInPreferences +
                ", profilePhotoPath='" + profilePhotoPath + '\'' +
                ", serverProfilePhotoPath='" + serverProfilePhotoPath + '\'' +
                ", registrationTimestamp=" + registrationTimestamp +
                ", quitterCode='" + quitterCode + '\'' +
                ", quittersList='" + quittersList + '\'' +
                ", isSupportedQuitter=" + isSupportedQuitter +
                ", isSupporter=" + isSupporter +
                ", personID='" + personId + '\'' +
                ", organizationID='" + organizationId + '\'' +
                ", gender='" + gender + '\'' +
                ", userRegisteredOnVersion='" + userRegisteredOnVersion + '\'' +
                ", roleChangeTimestamp='" + roleChangeTimestamp + '\'' +
                '}';
    }

    /**
     * Each value is first turned into text (booleans become true or false, numbers their decimal
     * form, such as 2.5 for a version), then passed with the two keys from DatabaseHelper to
     * CipherUtil.encrypt, so every column holds ciphertext that a reader must decrypt and parse
     * back to its type.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Column names are fixed strings that must match the table definition; some differ from
        // field names, such as janrainID here and organization_id below.
        values.put("janrainID", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getJanrainId()));
        values.put("firstName", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getFirstName()));
        values.put("lastName", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getLastName()));

        values.put("password", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getPassword()));
        values.put("email", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getEmail()));

        // Flags are stored as encrypted text rather than numbers, so they come back only as the
        // strings true or false after decryption.
        values.put("quitterFlag", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                String.valueOf(isQuitterFlag())));
        values.put("supporterFlag", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                String.valueOf(isSupporterFlag())));
        values.put("optInPreferences", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                String.valueOf(isOptInPreferences())));
        values.put("profilePhotoPath", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getProfilePhotoPath()));
        values.put("serverProfilePhotoPath", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getServerProfilePhotoPath()));

        values.put("registrationTimestamp", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                String.valueOf(getRegistrationTimestamp())));

        values.put("quitterCode", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getQuitterCode()));
        values.put("quittersList", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getQuittersList()));


        values.put("isSupportedQuitter", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                String.valueOf(isSupportedQuitter())));
        values.put("isSupporter", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                String.valueOf(isSupporter())));


        values.put("dateOfBirth", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getDateOfBirth()));
        values.put("organization_id", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getOrganizationId()));


        // gender may be null when never set, and that value is handed to encrypt as it is.
        values.put("gender", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                getGender()));


        values.put("userRegisteredOnVersion", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                String.valueOf(getUserRegisteredOnVersion())));
        // A roleChangeTimestamp of 0, which getLastWeekEnd reads as no role change, is stored as
        // the text 0 before encryption.
        values.put("roleChangeTimestamp", CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                DatabaseHelper.getPassword2(),
                String.valueOf(getRoleChangeTimestamp())));

        return values;
    }
}
