package com.calridex.XYNetCarPassenger.manager;

/**
 * Holds the logged-in user: the passager.showPassInfo answer and its token.
 */
public class UserManager {

    private static UserManager instance;

    private String userString;
    private String tokenId;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /** Keeps the user's JSON (as the server sent it) and token. */
    public void getUserString(String userJson, String tokenId) {
        this.userString = userJson;
        this.tokenId = tokenId;
    }
}
