package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrimex.co.R;
import com.valrimex.co.ui.activities.LoginActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.RegisterActivity;
import com.valrimex.co.ui.activities.VerifyEmailActivity;
import com.valrimex.co.utils.AppPreference;

/**
 * Last tutorial page and the way into the app. A logged-in user goes to the main screen, or to
 * email verification when login gave no session id. Anyone else chooses login or register.
 */
public class TutorialFinalImageFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_final, container, false);
        view.findViewById(R.id.goToLogin).setOnClickListener(this);
        view.findViewById(R.id.goToRegister).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (AppPreference.getInstance().isLoggedIn()) {
            // A null or empty session id counts as none, as LoginFragment routes a null one.
            if (!TextUtils.isEmpty(AppPreference.getInstance().getSessionId())) {
                intent = new Intent(getActivity(), MainActivity.class);
            } else {
                intent = new Intent(getActivity(), VerifyEmailActivity.class);
            }
        } else if (view.getId() == R.id.goToRegister) {
            intent = new Intent(getActivity(), RegisterActivity.class);
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
        }
        startActivity(intent);
        // Finished so Back from the next screen does not return to the tutorial.
        getActivity().finish();
    }
}
