/*
 * Loader that creates an account from six strings and returns a LoginResponse.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.LoginResponse;

public class RegisterLoader extends AbstractLoader<LoginResponse> {
    private String email, password, name, gender, mobileNumber, status;

    /**
     * Argument order matches the order passed to the service's register call, so keep the two in
     * step when adding fields.
     */
    public RegisterLoader(Context context, String email, String password, String name, String gender, String mobileNumber, String status) {
        super(context);
        this.email = email;
        this.password = password;
        this.name = name;
        this.gender = gender;
        this.mobileNumber = mobileNumber;
        this.status = status;
    }

    @Override
    protected LoginResponse doLoadInBackground() {
        return getService().register(email, password, name, gender, mobileNumber, status);

    }
}
