/*
 * Holds a user's profile fields. Lombok creates a constructor that takes userhash, email and
 * displayName in that order and throws NullPointerException if any of them is null. The other
 * fields start as null and are set afterwards through the generated setters.
 */
package com.v2.entity;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class User {
    /**
     * The setters Lombok generates for these three fields also reject null.
     */
    @NonNull private String userhash ;
    @NonNull private String email ;
    @NonNull private String displayName ;
    private String profilePic ;
    private String profilepic ;
    private String fname ;
    private String lname ;
    private String room ;
    private String lastSeen ;
    private String title ;
    private String address ;
    private String country ;
    private String userstatus ;
    private String presence ;

    // Falls back to the lower-case "profilepic" field when "profilePic" is unset
    public String getProfilePic() {
        if (profilePic != null) {
            return profilePic;
        } else if (profilepic != null) {
            return profilepic;
        } else {
            return null;
        }
    }
}
