package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.LoginResponse;

/**
 * Logs in with an email and password and returns a LoginResponse.
 */
public class LoginLoader extends AbstractLoader<LoginResponse> {
    private String email, password;

    public LoginLoader(Context context, String email, String password) {
        super(context);
        this.email = email;
        this.password = password;
    }

    @Override
    protected LoginResponse doLoadInBackground() {
        return getService().login(email, password);
    }
}
