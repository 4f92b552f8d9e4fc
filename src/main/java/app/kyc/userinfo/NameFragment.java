/*
 * Name step of the signup flow: three text fields are prefilled from the Profile in the arguments,
 * read into a map on submit, and checked and saved by NamePresenter. The presenter is built in
 * onCreate so that onCreateView can prefill through presenter.view, and the interactor it holds is
 * released in onDestroyView. Loading and completion are reported to progressListener when it is
 * set.
 */
package app.kyc.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.segment.analytics.Analytics;
import com.messagebar.widget.MessageBar;
import app.verification.Profile;
import app.verification.dialogs.SelfieViewModelFactory;

import asia.coins.mobile.R;

import java.util.HashMap;
import java.util.Map;

public class NameFragment extends Fragment implements NameView {

    public EditText firstNameField;
    public EditText middleNameField;
    public EditText lastNameField;

    public ProgressListener progressListener;

    public NamePresenter presenter;

    public NameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSubmit(Profile basicInfo) {
        Analytics.with(getActivity()).track("Signup_User Enters Name", null, null);

        // Keys must match those NamePresenter reads; middle_name is passed even when empty.
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("first_name", firstNameField.getText().toString());
        userInfo.put("middle_name", middleNameField.getText().toString());
        userInfo.put("last_name", lastNameField.getText().toString());

        // The presenter updates the Profile only when validation passes.
        presenter.submit(userInfo, basicInfo);
    }

    @Override
    public void setFirstName(String firstName){
        firstNameField.setText(firstName);
    }

    @Override
    public void setLastName(String lastName){
        lastNameField.setText(lastName);
    }

    @Override
    public void setMiddleName(String middleName){
        middleNameField.setText(middleName);
    }

    @Override
    public void setFirstNameError(String error) {
        firstNameField.setError(error);
    }

    @Override
    public void setLastNameError(String error) {
        lastNameField.setError(error);
    }

    @Override
    public void showLoading() {
        if (progressListener != null) {
            progressListener.setLoading(true);
        }
    }

    /**
     * Completion is signalled only here, on a successful save; onError just clears loading.
     */
    @Override
    public void hideLoading() {
        if (progressListener != null) {
            progressListener.setLoading(false);
            progressListener.onFinished();
        }
    }

    /**
     * The message is shown in an error MessageBar even when no listener is attached.
     */
    @Override
    public void onError(String errorMessage) {
        if (progressListener != null) {
            progressListener.setLoading(false);
        }

        MessageBar.make(getActivity(), errorMessage, MessageBar.TYPE_ERROR).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelfieViewModelFactory factory = new SelfieViewModelFactory(this.getActivity().getApplication());

        // Each step fragment gets its own model through its own ViewModelStore, wrapped in a new
        // BasicUserInfoPresenter.
        BasicUserInfoViewModel model = new ViewModelProvider(getViewModelStore(), factory).get(BasicUserInfoViewModel.class);
        BasicUserInfoPresenter loginPresenter = new BasicUserInfoPresenter(model);
        presenter = new NamePresenter(this, new StringResolver(getActivity()), loginPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_full_name, container, false);
        firstNameField = view.findViewById(R.id.firstName);
        middleNameField = view.findViewById(R.id.middleName);
        lastNameField = view.findViewById(R.id.lastName);

        Bundle passedArguments = getArguments();
        // Without arguments the fields keep their layout defaults; with them, each field takes the
        // Profile value as it is.
        if (passedArguments != null) {
            Profile data = (Profile) passedArguments.getSerializable("signup_verification");

            presenter.view.setFirstName(data.firstName);
            presenter.view.setMiddleName(data.middleName);
            presenter.view.setLastName(data.lastName);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the interactor after the base teardown; the cast matches the
        // BasicUserInfoPresenter passed in onCreate.
        super.onDestroyView();
        ((BasicUserInfoPresenter) presenter.interactor).release();
    }
}
