/*
 * Gives models an _id-keyed store: save writes the object as Gson JSON under its _id in
 * AppPreference, while refresh and getById read JSON back into a new object of the runtime
 * subclass.
 */
package com.valrimex.co.models;

import android.text.TextUtils;

import com.valrimex.co.utils.AppPreference;
import com.google.gson.Gson;

import java.io.Serializable;

public class BaseModel implements Model, Serializable {

    private String _id;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public void save() {
        Gson gson = new Gson();
        AppPreference.getInstance().saveWithKey(_id, gson.toJson(this));
    }

    @Override
    public BaseModel refresh() {
        Gson gson = new Gson();
        // Builds a new object rather than updating this one, so callers must use the return value.
        return gson.fromJson(AppPreference.getInstance().getByKey(_id), this.getClass());
    }

    @Override
    public Model getById(String id) {
        Gson gson = new Gson();
        String object = AppPreference.getInstance().getByKey(id);
        // A missing or empty stored value yields null instead of being parsed.
        if(!TextUtils.isEmpty(object))
            return gson.fromJson(object, this.getClass());
        else return null;
    }
}
