package com.valrimex.co.models;

import com.valrimex.co.utils.Utils;

import java.io.Serializable;

/**
 * A request between two poolers: join, leave, invite, pickup point or message. title is set by
 * the list while showing the request.
 */
public class Request extends BaseModel implements Serializable {

    private String request_type;

    private String request_status;

    private String title;

    private String message;

    private String created_at;

    private String updated_at;

    private Pool pool;

    private PoolLocation address;

    private Pooler request_sender;

    private Pooler request_receiver;

    public String getRequest_type() {
        return request_type;
    }

    public String getRequest_status() {
        return request_status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The server value formatted for display, e.g. "18 Dec 2026"; the same holds for updated_at.
     */
    public String getCreated_at() {
        return Utils.getFormattedDate(created_at);
    }

    public String getUpdated_at() {
        return Utils.getFormattedDate(updated_at);
    }

    public Pool getPool() {
        return pool;
    }

    public PoolLocation getAddress() {
        return address;
    }

    public Pooler getRequest_sender() {
        return request_sender;
    }

    public Pooler getRequest_receiver() {
        return request_receiver;
    }
}
