/*
 * Loader that asks the service to start a password reset for the given email and returns the
 * service's string reply.
 */
package com.valrimex.co.loaders;

import android.content.Context;

public class ForgotPasswordEmailLoader extends AbstractLoader<String> {
    private String email;

    public ForgotPasswordEmailLoader(Context context, String email) {
        super(context);
        this.email = email;
    }

    @Override
    protected String doLoadInBackground() {
        return getService().forgotPassword(email);
    }
}
