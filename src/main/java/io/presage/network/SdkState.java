/*
 * A singleton that holds one value for the whole process, which any thread may read or replace.
 */
package io.presage.network;

/** The SDK's state shared by its parts: the current user. */
public final class SdkState {

    private static final SdkState instance = new SdkState();

    /**
     * Volatile, so a user set on one thread is seen by request threads without locking; it starts
     * null.
     */
    private volatile String user;

    private SdkState() {
    }

    public static SdkState getInstance() {
        return instance;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
