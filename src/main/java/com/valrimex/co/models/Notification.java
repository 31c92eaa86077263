package com.valrimex.co.models;

import com.valrimex.co.utils.Utils;

/**
 * A notification shown in the notifications list.
 */
public class Notification extends BaseModel {

    private String title;

    private String message;

    private String updated_at;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The server value formatted for display, e.g. "18 Dec 2026".
     */
    public String getUpdated_at() {
        return Utils.getFormattedDate(updated_at);
    }
}
