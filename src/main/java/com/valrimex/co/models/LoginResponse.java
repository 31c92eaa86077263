/*
 * Pairs a Pooler with a session id string, each held behind a plain getter and setter.
 */
package com.valrimex.co.models;

public class LoginResponse {
    private Pooler pooler;
    private String session_id;

    public Pooler getPooler() {
        return pooler;
    }

    public void setPooler(Pooler pooler) {
        this.pooler = pooler;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

}
