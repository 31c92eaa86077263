/*
 * Holds received and sent request lists and, on the first getAllRequests call, builds and keeps
 * one combined list with the received requests first.
 */
package com.valrimex.co.models;

import java.util.ArrayList;

public class RequestsResponse {

    ArrayList<Request> received;

    ArrayList<Request> sent;

    ArrayList<Request> allRequests;

    public ArrayList<Request> getAllRequests() {
        // Built only once, so later changes to received or sent do not show up; both lists must be
        // non-null, since addAll throws on null.
        if(allRequests == null) {
            allRequests = new ArrayList<>();
            allRequests.addAll(received);
            allRequests.addAll(sent);
        }
        return allRequests;
    }

    public ArrayList<Request> getSent() {
        return sent;
    }

    public ArrayList<Request> getReceived() {
        return received;
    }
}
