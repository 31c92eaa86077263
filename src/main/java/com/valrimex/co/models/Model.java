/*
 * Declares saving, reloading and lookup by id, which BaseModel backs with stored JSON.
 */
package com.valrimex.co.models;

public interface Model {

    void save();

    Model refresh();

    Model getById(String _id);
}
