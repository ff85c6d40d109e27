/*
 * Shows the sign-in form and checks that both fields are filled. It then posts the username and
 * password to the first entry of ApiEndpoints.urls through AppController's request queue. On
 * success it stores the login and points in AppPrefs, reports the login to AppController and calls
 * callback.onDataReady. On an error response it clears the stored session and shows the server's
 * message. Other links ask the callback to switch to sign-up or open the forgot-password activity.
 */
package app.auth.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import app.prefs.AppPrefs;
import app.net.ApiEndpoints;
import app.net.ApiRequest;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.ForgotPasswordActivity;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONObject;

public class SignInFragment extends LoadingFragment {

	public EditText usernameField;
	public EditText passwordField;
	public TextInputLayout usernameLayout;
	public TextInputLayout passwordLayout;

	public SignInFragment() {
		// Required empty public constructor
	}
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

    	usernameField = view.findViewById(R.id.username);
    	passwordField = view.findViewById(R.id.password);
		contentView = view.findViewById(R.id.login_form);
		progressView = view.findViewById(R.id.login_progress);
		usernameLayout = view.findViewById(R.id.usernameWrapper);
		passwordLayout = view.findViewById(R.id.passwordWrapper);

		TextView link = view.findViewById(R.id.privecylink);
		// Html.fromHtml turns the anchors into spans, and LinkMovementMethod on the next line
		// makes them tappable.
		link.setText(Html.fromHtml("By logging in you Agree to our <a href=\"https://rewards.example/terms/\">Terms</a> & <a href=\"https://rewards.example/privacy-policy/\">Privacy Policy</a>"));
		link.setMovementMethod(LinkMovementMethod.getInstance());

    	Button signInButton = view.findViewById(R.id.sign_in_button);
    	signInButton.setOnClickListener((v) -> {
			// Old errors and focus are cleared first, so only the field that fails this attempt
			// shows an error.
			usernameLayout.setError(null);
			usernameField.clearFocus();
			passwordLayout.setError(null);
			passwordField.clearFocus();
			final String username = usernameField.getText().toString();
			final String password = passwordField.getText().toString();
			// Username is checked before password. The first empty field gets the required message
			// and focus, and no request is sent.
			if (TextUtils.isEmpty(username)) {
				usernameLayout.setError(getResources().getString(R.string.required));
				usernameField.requestFocus();
				return;
			}

			if (TextUtils.isEmpty(password)) {
				passwordLayout.setError(getResources().getString(R.string.required));
				passwordField.requestFocus();
				return;
			}

			// Progress is shown before the request is queued, and the success listener hides it
			// again.
			showProgress(true);
			String url = ApiEndpoints.urls[0];
			Response.Listener<JSONObject> listener = response -> {
				// If the inherited context is null, the response is dropped before any view or
				// resource is touched.
				if (context==null) {
					return;
				}
				showProgress(false);
				try {
			    	// error and message are read for both outcomes. A missing key or wrong type
			    	// throws JSONException, and the catch then skips the rest of the handling.
			    	boolean error = response.getBoolean("error");
					String message = response.getString("message");
					if (error) {
						// The stored session is cleared before the server message is shown.
						AppPrefs.getInstance().clearSession();
						AppUtils.showMessageDialog(message, getActivity());
					} else {
						String email = response.getString("email");
						String authToken = response.getString("authToken");
						String image = response.getString("image");
						// The login is saved before points, AppController and the callback, so the
						// new session is stored when they run.
						AppPrefs.getInstance().saveLogin(username, email, image, authToken);
						double points = response.getDouble("points");
						// Points arrive as a double and are narrowed to float for storage.
						AppPrefs.getInstance().setPoints((float)points);
						AppController.getInstance().onUserLogin(username);
						if (callback!=null){
							callback.onDataReady();
						}
					}
				} catch(Exception e) { }
			};

			Map<String, String> params = new HashMap<>();
			params.put("username", username);
			params.put("password", password);

			// With Volley, failures that produce no response go to errorListener instead of
			// listener.
			ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST,
					url,
					params,
					listener, errorListener, false);

			// A Volley tag lets every queued request with that tag be cancelled together.
			AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag);
		});

		TextView signUpButton = view.findViewById(R.id.sign_up_button);
		signUpButton.setOnClickListener((v) -> {
			// The sign-up link is reported through onSignUpRequested.
			if (callback!=null){
				callback.onSignUpRequested();
			}
		});

		TextView forgotButton = view.findViewById(R.id.forgot);
		forgotButton.setOnClickListener((v) -> {
			// Forgot-password is opened as its own activity rather than through the callback.
			Intent i = new Intent(getActivity(), ForgotPasswordActivity.class);
			startActivity(i);
		});

		return view;
	}

}
