/*
 * Stand-in for the process engine's API (see README): who is acting, per thread.
 */
package org.activiti.engine.impl.identity;

public class Authentication {

    private static final ThreadLocal<String> authenticatedUserId = new ThreadLocal<>();

    public static void setAuthenticatedUserId(String userId) {
        authenticatedUserId.set(userId);
    }

    public static String getAuthenticatedUserId() {
        return authenticatedUserId.get();
    }
}
