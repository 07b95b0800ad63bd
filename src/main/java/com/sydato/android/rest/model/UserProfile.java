package com.sydato.android.rest.model;

/**
 * A user as the profiles API sends it (see UserProfileDeserializer).
 */
public class UserProfile extends User {
}
