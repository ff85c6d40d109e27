/*
 * Shows the registration form and validates username, password and email locally, in that order,
 * stopping at the first failure. It then posts the three values to the second entry of
 * ApiEndpoints.urls. On success it stores the login with the email typed into the form, saves
 * points, reports the sign-up to AppController and calls callback.onDataReady. On an error
 * response it only shows the server's message. A checkbox toggles password visibility, and a link
 * asks the callback to switch to sign-in.
 */
package app.auth.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONObject;

public class SignUpFragment extends LoadingFragment {

	public EditText usernameField;
	public EditText emailField;
	public EditText passwordField;
	public TextInputLayout usernameLayout;
	public TextInputLayout emailLayout;
	public TextInputLayout passwordLayout;

	public SignUpFragment() {
		// Required empty public constructor
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

    	usernameField = view.findViewById(R.id.username);
    	passwordField = view.findViewById(R.id.password);
		emailField = view.findViewById(R.id.email);
		usernameLayout = view.findViewById(R.id.usernameWrapper);
		passwordLayout = view.findViewById(R.id.passwordWrapper);
		emailLayout = view.findViewById(R.id.emailWrapper);

		CheckBox checkBox = view.findViewById(R.id.cb_show_hide_pass);
		// The caret position is captured before the input type changes and restored afterwards, so
		// toggling visibility does not move the cursor.
		checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			int prevTextLength = passwordField.getSelectionEnd();
			if (isChecked) {
				// TYPE_CLASS_TEXT alone shows the characters, and adding
				// TYPE_TEXT_VARIATION_PASSWORD masks them again.
				passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else {
				passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			passwordField.setSelection(prevTextLength);
		});

		contentView = view.findViewById(R.id.sign_up_form);
		progressView = view.findViewById(R.id.login_progress);

    	Button signUpButton = view.findViewById(R.id.sign_up_button);
    	signUpButton.setOnClickListener((v) -> {
			// Every error and focus is reset first, so only the field that fails this attempt is
			// marked.
			usernameLayout.setError(null);
			emailLayout.setError(null);
			passwordLayout.setError(null);
			usernameField.clearFocus();
			emailField.clearFocus();
			passwordField.clearFocus();

			final String required = context.getString(R.string.required);
			final String username = usernameField.getText().toString();
			final String usernameErr = getString(R.string.helper_username);
			// The username must be 4 to 30 characters with no space character. For example, "abc"
			// (3 characters) and "my name" both fail with the helper text. Only the plain space is
			// checked, not other whitespace.
			if (username.length() < 4 || username.length() > 30 || username.contains(" ")) {
				usernameLayout.setError(usernameErr);
				usernameField.requestFocus();
				return;
			}

			final String passwordErr = getString(R.string.helper_password);
			final String password = passwordField.getText().toString();
			// The password rules are checked in order. It must be non-empty, 5 to 20 characters
			// long, not rejected by AppUtils.hasNoDigits or hasNoLetters, and not equal to the
			// username. For example, "abc12" passes unless the username is also "abc12".
			if (TextUtils.isEmpty(password)) {
				passwordLayout.setError(required);
				passwordField.requestFocus();
				return;
			} else if (password.length() < 5 || password.length() > 20
					|| AppUtils.hasNoDigits(password)
					|| AppUtils.hasNoLetters(password)) {
				passwordLayout.setError(passwordErr);
				passwordField.requestFocus();
				return;
			}
			else if (password.equals(username)) {
				String str = getResources().getString(R.string.cant_be_same);
				passwordLayout.setError(str);
				passwordField.requestFocus();
				return;
			}

			final String emailErr = getString(R.string.helper_email);
			final String email = emailField.getText().toString();
			// An empty email gets the generic required text. Otherwise AppUtils.isInvalidEmail
			// decides whether the helper error is shown.
			if (TextUtils.isEmpty(email)) {
				emailLayout.setError(required);
				emailField.requestFocus();
				return;
			} else if (AppUtils.isInvalidEmail(email)) {
				emailLayout.setError(emailErr);
				emailField.requestFocus();
				return;
			}
			showProgress(true);
			String url = ApiEndpoints.urls[1];
			Response.Listener<JSONObject> listener = response -> {
				// If the inherited context is null, the response is dropped before progress or any
				// dialog is touched.
				if (context==null) {
					return;
				}
				showProgress(false);
				try {
					// A missing key or wrong type throws JSONException, and the catch then skips
					// the rest of the handling.
					boolean error = response.getBoolean("error");
					String message = response.getString("message");
					// Unlike sign-in, an error response leaves the stored session as it was.
					if (error) {
						AppUtils.showMessageDialog(message, getActivity());
					} else {
						// The response supplies no email, so the value typed into the form is what
						// gets saved.
						String authToken = response.getString("authToken");
						String image = response.getString("image");
						AppPrefs.getInstance().saveLogin(username, email, image, authToken);
						double points = response.getDouble("points");
						AppPrefs.getInstance().setPoints((float) points);
						// Reported to AppController as a sign-up, not as a login.
						AppController.getInstance().onUserSignUp(username);
						if (callback != null) {
							callback.onDataReady();
						}
					}
				} catch (Exception e) {
				}
			};

			// Only values that passed every check above reach the parameter map.
			Map<String, String> params = new HashMap<>();
			params.put("username", username);
			params.put("password", password);
			params.put("email", email);

			ApiRequest jsonObjectRequest = new ApiRequest(Request.Method.POST,
					url,
					params,
					listener, errorListener, false);

			// The request is tagged with the inherited tag, like the sign-in request.
			AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag);
		});

		TextView signInButton = view.findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener((v) -> {
			// The sign-in link is reported through onSignInRequested.
			if (callback!=null){
				callback.onSignInRequested();
			}
		});

		TextView plink = view.findViewById(R.id.privecylink);
		// The anchors become tappable spans through Html.fromHtml and the LinkMovementMethod set
		// on the next line.
		plink.setText(Html.fromHtml("By registering you Agree to our <a href=\"https://rewards.example/terms/\">Terms</a> & <a href=\"https://rewards.example/privacy-policy/\">Privacy/Cookie Policy</a>"));
		plink.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

}
