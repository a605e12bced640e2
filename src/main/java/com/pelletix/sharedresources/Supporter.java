package com.pelletix.sharedresources;

import java.util.HashMap;

/** Data structure for relaying a member of the user's team (first and last name) from phone to wear. */
public class Supporter {
    public final String firstName;
    public final String lastName;

    public Supporter(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /** Map form sent to wear; the list of these maps is serialized as a whole. */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(firstNameKey, firstName);
        map.put(lastNameKey, lastName);
        return map;
    }

    // ----- WEAR CONTANTS -----
    private static String firstNameKey = "FirstName";
    private static String lastNameKey = "LastName";
}
