/* Stand-in for Google Play services' person (a sign-in service, not rebuilt here): the account's name only. */
package com.google.android.gms.plus.model.people;

public final class Person {

    public interface Image {
    }

    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null here, unlike the Google Play services person, which gives the profile image.
     */
    public Image getImage() {
        return null;
    }

    public String getUrl() {
        return null;
    }
}
