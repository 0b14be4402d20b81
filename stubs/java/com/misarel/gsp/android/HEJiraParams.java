/*
 * Stand-in for the GSP customer-service SDK (the maker's SDK, which no registry serves): the
 * feedback parameters, of which the game user id is the one read.
 */
package com.misarel.gsp.android;

public class HEJiraParams {
    private static final HEJiraParams instance = new HEJiraParams();

    private String uid;

    public static HEJiraParams getInstace() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    void setUid(String uid) {
        this.uid = uid;
    }
}
