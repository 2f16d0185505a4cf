/*
 * Collects feedback. The form shows five reason options as cards, and the submit button checks the
 * email, builds the reason text, checks the network, and starts SendFeedbackTask with this
 * fragment as its callback. The task reports back through onResult, which passes the ScanResult to
 * showResult. showResult either confirms and switches the drawer to its first item, or shows an
 * error.
 */
package app.settings;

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

import app.adapter.CardAdapter;
import app.callback.ResultCallback;
import app.locker.CommonUtils;
import app.locker.ScanResult;
import app.model.FeedbackOption;
import app.task.SendFeedbackTask;

import com.google.android.material.snackbar.Snackbar;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;

import java.util.ArrayList;

public class FeedbackFragment extends Fragment implements ResultCallback {

    public EditText emailEdit, otherEdit;
    public Button submitButton;
    /**
     * This list is passed to CardAdapter, and submit reads each option's checked state from the
     * same list.
     */
    public ArrayList<FeedbackOption> reasonOptions;
    public RecyclerView optionsRecyclerView;
    public CheckBox logCheckBox;
    public TextView filePathText;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.feedback, container, false);

        setHasOptionsMenu(true);

        emailEdit = v.findViewById(R.id.email_edit);
        filePathText = v.findViewById(R.id.file_path);
        otherEdit = v.findViewById(R.id.other_edit);
        logCheckBox = v.findViewById(R.id.log_chk);
        optionsRecyclerView = v.findViewById(R.id.recyclerview);
        submitButton = v.findViewById(R.id.submit);

        // The list is rebuilt on every onCreateView, so checked reasons do not survive the view
        // being recreated.
        reasonOptions = new ArrayList<>();
        reasonOptions.add(new FeedbackOption(false, getString(R.string.first), null));
        reasonOptions.add(new FeedbackOption(false, getString(R.string.second), null));
        reasonOptions.add(new FeedbackOption(false, getString(R.string.third), null));
        reasonOptions.add(new FeedbackOption(false, getString(R.string.fourth), null));
        reasonOptions.add(new FeedbackOption(false, getString(R.string.fifth), null));

        CardAdapter adapter = new CardAdapter(reasonOptions);
        optionsRecyclerView.setHasFixedSize(true);
        optionsRecyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        optionsRecyclerView.setLayoutManager(llm);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed for both the empty check and the format check, but the
                // untrimmed text is what is sent.
                if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                    emailEdit.requestFocus();
                    Snackbar.make(submitButton, getString(R.string.error_empty_email), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (!CommonUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.requestFocus();
                    Snackbar.make(submitButton, getString(R.string.error_invalid_email), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                String reason = "";
                // Each checked option replaces reason instead of adding to it, so only the last
                // checked option is kept. For example, with the second and fourth options checked,
                // reason is the fourth text followed by a space, a newline and a space.
                for (int i = 0; i < reasonOptions.size(); i++) {
                    if (reasonOptions.get(i).isChecked())
                        reason = reasonOptions.get(i).getText() + " \n ";
                }
                reason = reason + otherEdit.getText().toString();
                // reason is empty only when no option is checked and the other field is empty,
                // because a checked option always adds its separator.
                if (TextUtils.isEmpty(reason)) {
                    Snackbar.make(submitButton, getString(R.string.empty_reason), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    Snackbar.make(submitButton, getString(R.string.no_network_available), Snackbar.LENGTH_SHORT).show();
                } else {
                    SendFeedbackTask sendFeedbackTask = new SendFeedbackTask(getActivity(), logCheckBox.isChecked(), FeedbackFragment.this);
                    // The task receives the reason, the file path text and the email as its three
                    // string arguments, in that order. Whether logs are attached comes from the
                    // checkbox through the constructor.
                    sendFeedbackTask.execute(reason, filePathText.getText().toString(), emailEdit.getText().toString());
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.menu_feedback));
    }

    public void showResult(ScanResult result) {
        // The keyboard is hidden first, whatever the result.
        CommonUtils.hideKeyboard(getActivity());

        // SUCCESS shows a toast and casts the host to HomeActivity to select drawer item 0. FAILED
        // and FALIURE share the error snackbar, and any other value shows nothing.
        switch (result) {
            case SUCCESS:

                Toast.makeText(getActivity(), getString(R.string.feedback_success), Toast.LENGTH_LONG).show();
                ((HomeActivity) getActivity()).selectDrawerItem(0);
                break;
            case FAILED:
            case FALIURE:
                Snackbar.make(submitButton, getString(R.string.feedback_error), Snackbar.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void onResult(Object result) {
        // The callback result is cast to ScanResult, so the task must deliver one.
        showResult((ScanResult) result);
    }
}
