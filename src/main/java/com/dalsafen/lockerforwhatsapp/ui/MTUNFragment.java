/*
 * Shows a phone-number field and a send button that passes the trimmed number to
 * CommonUtils.openWhatsAppChat, or shows a toast when the trimmed text is empty, so input of only
 * spaces counts as empty.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalsafen.lockerforwhatsapp.R;

import app.locker.CommonUtils;

public class MTUNFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mtun, container, false);

        EditText number = view.findViewById(R.id.phonenumber);
        View sendButton = view.findViewById(R.id.sendmsg1);
        // The field is read again on each tap, so the number used is whatever it holds when the
        // button is pressed.
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!number.getText().toString().trim().equals("")) {
                    String phoneNumber = number.getText().toString().trim();
                    CommonUtils.openWhatsAppChat(getActivity(), phoneNumber);
                } else {
                    Toast.makeText(getActivity(), "please enter phone number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

}
