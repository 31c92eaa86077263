/*
 * Loader that asks the service to resend the activation mail to the given email and returns the
 * service's string reply.
 */
package com.valrimex.co.loaders;

import android.content.Context;

public class ResendActivationEmailLoader extends AbstractLoader<String> {
    private String email;

    public ResendActivationEmailLoader(Context context, String email) {
        super(context);
        this.email = email;
    }

    @Override
    protected String doLoadInBackground() {
        return getService().resendActivationMail(email);
    }
}
