package com.tv.onweb.tvonlinew;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tv.onweb.R;

/**
 * Asks for the activation key of a box the market server does not know, and hands it to the
 * listener when Register is pressed.
 */
public class LoginPage extends Fragment {

    public interface loginListener {
        void onRegister(String key);
    }

    private loginListener mListener = null;

    public void setOnLoginListner(loginListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.login_page, container, false);
        final EditText key = (EditText) page.findViewById(R.id.login_key);
        page.findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onRegister(key.getText().toString().trim());
            }
        });
        return page;
    }
}
