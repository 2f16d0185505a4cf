/*
 * Collects feedback and sends it: the user can tick any of five fixed reasons, add their own text,
 * give an email address and choose whether to include a log. Submitting checks the email, builds
 * one message from the ticked reasons and the extra text, and checks that it is not empty and that
 * a network is available. It then starts a FeedbackSender with this fragment as its
 * ResultCallback. onResult hides the progress indicator, then reports success with a toast and a
 * switch to screen 0 of HomeActivity, or reports failure with a snackbar.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.lockerforwhatsapp.R;

import core.locker.app.adapter.FeedbackReasonAdapter;
import core.locker.app.model.FeedbackReason;
import core.locker.app.task.FeedbackSender;
import core.locker.app.util.FeedbackResult;
import core.locker.app.util.SystemSettingsHelper;
import core.locker.app.util.callback.ResultCallback;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Get and send user feedback
 */
public class Feedback extends Fragment implements ResultCallback<FeedbackResult> {

    public Button submitButton;
    public TextView filePathText;
    public EditText otherEdit,emailEdit;
    public CheckBox logCheckBox;
    public RecyclerView recyclerView;

    /**
     * The same list instance is given to FeedbackReasonAdapter; the submit handler reads each
     * reason's isSelected flag from it when building the message.
     */
    public ArrayList<FeedbackReason> reasons;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Feedback");
    }

    @Override
    public void onResult(FeedbackResult result) {
        // The progress indicator is hidden before the result is handled, so it goes away on
        // success and on failure.
        SystemSettingsHelper.hideProgress(getActivity());

        switch (result){
            case SUCCESS:
                // The host activity must be a HomeActivity or the cast throws; on success it is
                // asked to select screen index 0.
                Toast.makeText(getActivity(), getString(R.string.feedback_success), Toast.LENGTH_LONG).show();
                ((HomeActivity) getActivity()).selectScreen(0);
                break;

            // FALIURE and FAILED fall through to the same snackbar.
            case FALIURE:
            case FAILED:
                Snackbar.make(submitButton, getString(R.string.feedback_error), Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback, container, false);
        setHasOptionsMenu(true);

        emailEdit = (EditText)  view.findViewById(R.id.email_edit);
        filePathText = (TextView) view.findViewById(R.id.file_path);
        otherEdit = (EditText) view.findViewById(R.id.other_edit);
        logCheckBox = (CheckBox) view.findViewById(R.id.log_chk);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        submitButton = (Button) view.findViewById(R.id.submit);
        // The reasons are rebuilt each time the view is created, so earlier ticks are lost when
        // the view is recreated.
        reasons = new ArrayList<>();
        reasons.add(new FeedbackReason(false, getString(R.string.first),null));
        reasons.add(new FeedbackReason(false, getString(R.string.second),null));
        reasons.add(new FeedbackReason(false, getString(R.string.third),null));
        reasons.add(new FeedbackReason(false, getString(R.string.fourth),null));
        reasons.add(new FeedbackReason(false, getString(R.string.fifth),null));
        FeedbackReasonAdapter adapter = new FeedbackReasonAdapter(reasons);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is trimmed before the empty and format checks, but the untrimmed text
                // is what gets sent.
                if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                    emailEdit.requestFocus();
                    Snackbar.make(submitButton, getString(R.string.error_empty_email), Snackbar.LENGTH_SHORT).show();
                }
                else if (!SystemSettingsHelper.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.requestFocus();
                    Snackbar.make(submitButton, getString(R.string.error_invalid_email), Snackbar.LENGTH_SHORT).show();
                } else {

                    String message = "";

                    // Each ticked reason is added followed by " \n ", then the extra text is
                    // added. For example, with the first and third reasons ticked and extra text
                    // "x", the message is first, " \n ", third, " \n ", "x".
                    for (int i = 0; i < reasons.size(); i++) {
                        if (reasons.get(i).isSelected()) {
                            message += reasons.get(i).getText() + " \n ";
                        }
                    }
                    message += otherEdit.getText().toString();
                    String filePath = filePathText.getText().toString();

                    // The message is empty only when no reason is ticked and the extra text is
                    // empty; extra text made only of spaces still passes. If the network check
                    // passes too, FeedbackSender is run with the message, the file path label text
                    // and the raw email, in that order.
                    if (TextUtils.isEmpty(message)) {
                        Snackbar.make(submitButton, getString(R.string.empty_reason), Snackbar.LENGTH_SHORT).show();
                    } else if (!SystemSettingsHelper.isNetworkAvailable(getActivity())) {
                        Snackbar.make(submitButton, getString(R.string.no_network_available), Snackbar.LENGTH_SHORT).show();
                    } else
                        new FeedbackSender(getActivity(), logCheckBox.isChecked(), Feedback.this).execute(message, filePath,emailEdit.getText().toString());
                }
            }
        });

        return view;
    }
}
