// Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): the app only signs out,
// and this stand-in holds no signed-in user.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; Firebase signs out its current user.
     */
    public void signOut() {
    }
}
