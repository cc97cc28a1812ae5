/*
 * Holds an immutable family and given name, with null parts stored as "", so equals, hashCode and
 * toString never meet null. Equality needs both parts equal, while hash and text join them without
 * a separator, so "Li"/"Ming" and "Lim"/"ing" print alike but are not equal.
 */
package com.obsavio.backup.entry;

public class ContactsNameEntry {
    private final String familyName;
    private final String givenName;

    public ContactsNameEntry(String familyName, String givenName) {
        this.familyName = familyName == null ? "" : familyName;
        this.givenName = givenName == null ? "" : givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactsNameEntry && ((ContactsNameEntry) o).getGivenName().equals(givenName) && ((ContactsNameEntry) o).getFamilyName().equals(familyName);
    }

    @Override
    public int hashCode() {
        String str = familyName + givenName;
        return str.hashCode();
    }

    @Override
    public String toString() {
        return familyName + givenName;
    }
}
