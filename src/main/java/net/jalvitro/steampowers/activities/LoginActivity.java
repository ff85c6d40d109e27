package net.jalvitro.steampowers.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.auth.fragments.LoadingFragment;
import app.auth.fragments.SignInFragment;
import app.auth.fragments.SignUpFragment;

import net.jalvitro.steampowers.R;

/**
 * Hosts the sign-in and sign-up forms, one at a time. The fragments report through Callback.
 */
public class LoginActivity extends AppCompatActivity implements LoadingFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // After a recreation the fragment manager restores the form that was showing.
        if (savedInstanceState == null) {
            showForm(new SignInFragment());
        }
    }

    public final void showForm(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment).commit();
    }

    /**
     * Signed in or signed up: home starts as a new task and the login screen closes.
     */
    @Override
    public void onDataReady() {
        Intent intent = new Intent(this, NavdrawerHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The sign-up form's "sign in" link.
     */
    @Override
    public void onSignInRequested() {
        showForm(new SignInFragment());
    }

    /**
     * The sign-in form's "sign up" link.
     */
    @Override
    public void onSignUpRequested() {
        showForm(new SignUpFragment());
    }
}
