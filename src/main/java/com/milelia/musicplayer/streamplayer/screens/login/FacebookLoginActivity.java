/*
 * Shows a Facebook sign-in screen and ends every exit path in the code by finishing with RESULT_OK
 * and the caller's "ActivityId" extra echoed back. If an access token already exists, onCreate
 * inflates the layout and finishes at once. Otherwise it registers a login callback, and the
 * success, cancel and error outcomes, plus the skip row, all finish the same way. The login
 * button's result comes back through onActivityResult, which must pass it to the CallbackManager
 * created in onCreate before the callback can fire. Both branches set the "FirstTimeLaunchFBLogin"
 * preference to false.
 */
package com.milelia.musicplayer.streamplayer.screens.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.squareup.picasso.Picasso;

public class FacebookLoginActivity extends AppCompatActivity {

    /**
     * Read from the "ActivityId" intent extra and returned unchanged in every result, so the
     * caller can match the result to its request; -1 when the caller sent no extra.
     */
    int activityId;
    /**
     * Created in both branches of onCreate, so onActivityResult finds it set once onCreate has
     * run; it routes the login screen's result to the callback registered on the button's
     * LoginManager.
     */
    private CallbackManager callbackManager;
    private TextView infoText;
    private ImageView backgroundImage;
    private LoginButton loginButton;
    LinearLayout fbLoginContainer, skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login callback and the click handlers are wired only in this branch. The else branch
        // (already signed in) returns at once, as after a sign-in.
        if (AccessToken.getCurrentAccessToken() == null) {
            setContentView(R.layout.activity_facebook_login);
            activityId = this.getIntent().getIntExtra("ActivityId", -1);
            FacebookSdk.sdkInitialize(this.getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            infoText = (TextView) findViewById(R.id.info);
            backgroundImage = (ImageView) findViewById(R.id.imageViewBG);
            Picasso.get().load("file:///android_asset/ic_facbook_login_background.jpg").into(backgroundImage, null);
            loginButton = (LoginButton) findViewById(R.id.login_button);
            loginButton.setText("Login Facebook");
            // All three outcomes build an identical result, RESULT_OK plus ActivityId, so the
            // caller cannot tell success, cancel or error apart from the result code alone.
            FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult result) {
                    Intent intent = new Intent();
                    intent.putExtra("ActivityId", activityId);
                    FacebookLoginActivity.this.setResult(Activity.RESULT_OK, intent);
                    // finish is posted through runOnUiThread so it runs on the main thread
                    // whichever thread delivers the callback.
                    FacebookLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FacebookLoginActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    Intent intent = new Intent();
                    intent.putExtra("ActivityId", activityId);
                    FacebookLoginActivity.this.setResult(Activity.RESULT_OK, intent);
                    FacebookLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FacebookLoginActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onError(FacebookException error) {
                    Intent intent = new Intent();
                    intent.putExtra("ActivityId", activityId);
                    FacebookLoginActivity.this.setResult(Activity.RESULT_OK, intent);
                    FacebookLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FacebookLoginActivity.this.finish();
                        }
                    });

                }
            };

            // Without this registration, and the forwarding in onActivityResult, no login outcome
            // would reach the callback and the screen would stay open.
            loginButton.getLoginManager().registerCallback(callbackManager, callback);
            fbLoginContainer = (LinearLayout) findViewById(R.id.loginFBReal);
            // The styled container forwards taps to the LoginButton, so tapping it starts the same
            // Facebook login flow as pressing the button itself.
            fbLoginContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginButton.performClick();
                }
            });
            skipButton = (LinearLayout) findViewById(R.id.btnSkip);
            // Skipping returns exactly the same result as a completed sign-in.
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ActivityId", activityId);
                    FacebookLoginActivity.this.setResult(Activity.RESULT_OK, intent);
                    FacebookLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FacebookLoginActivity.this.finish();
                        }
                    });
                }
            });
            HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", false);
        } else {
            // Even with a token present, the layout is inflated and the views looked up before the
            // screen finishes.
            setContentView(R.layout.activity_facebook_login);
            activityId = this.getIntent().getIntExtra("ActivityId", -1);
            FacebookSdk.sdkInitialize(this.getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            infoText = (TextView) findViewById(R.id.info);
            backgroundImage = (ImageView) findViewById(R.id.imageViewBG);
            Picasso.get().load("file:///android_asset/ic_facbook_login_background.jpg").into(backgroundImage, null);
            loginButton = (LoginButton) findViewById(R.id.login_button);
            loginButton.setText("Login Facebook");

            fbLoginContainer = (LinearLayout) findViewById(R.id.loginFBReal);

            skipButton = (LinearLayout) findViewById(R.id.btnSkip);
            HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", false);
            Intent intent = new Intent();
            intent.putExtra("ActivityId", activityId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the only ways out are the three login outcomes and the skip row.
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to the CallbackManager before super so the LoginButton's request gets its result
        // and the registered callback runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
