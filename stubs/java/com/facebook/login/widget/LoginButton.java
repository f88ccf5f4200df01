/*
 * Unlike Facebook's LoginButton, this stub sets no label or styling, requests no permissions and
 * logs out on a click without the usual confirmation dialog.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Collections;

/**
 * Stand-in for Facebook Login's LoginButton: a click signs in through LoginManager, or signs out
 * when someone is signed in.
 */
public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    getLoginManager().logOut();
                } else {
                    getLoginManager().logInWithReadPermissions(getActivity(), Collections.<String>emptyList());
                }
            }
        });
    }

    public LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
