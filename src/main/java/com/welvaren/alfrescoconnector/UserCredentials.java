package com.welvaren.alfrescoconnector;

/**
 * A username and password that an account of an outside service is reached with.
 */
public class UserCredentials {

    /**
     * Both values are fixed at construction; nothing here checks them for null or empty.
     */
    private final String username;
    private final String password;

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
