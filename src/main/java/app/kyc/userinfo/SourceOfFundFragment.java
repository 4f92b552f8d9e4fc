/*
 * Source-of-fund step: four checkboxes and a description field, joined on submit into a
 * comma-separated fund_source string that SourceOfFundPresenter checks and saves. The
 * AddressStatusView methods serve as checkbox and description setters. setErrorVisible drives
 * salary, setSubmitVisible family, setInfoVisible personal and setRetryVisible other.
 * setSuccessVisible drives the description field's visibility, showSubtitle its text and showBody
 * its error. onCreateView restores the boxes from the Profile arguments, then ties the
 * description's visibility to the other box.
 */
package app.kyc.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class SourceOfFundFragment extends Fragment implements AddressStatusView {

    public CheckBox salaryCheckbox;
    public CheckBox familyCheckbox;
    public CheckBox personalCheckbox;
    public CheckBox otherCheckbox;
    public EditText descriptionField;

    public ProgressListener progressListener;
    public SourceOfFundPresenter presenter;

    public SourceOfFundFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSubmit(Profile basicInfo) {
        Analytics.with(getActivity()).track("Signup_User Enters Source of Funds", null, null);

        Map<String, String> sourceFund = new HashMap<>();

        // Each checked box adds its name and a comma in a fixed order, so other is always last
        // when checked; salary and other give "salary,other," and nothing checked gives an empty
        // string.
        String fundSource = "";
        if (salaryCheckbox.isChecked()) {
            fundSource = fundSource + "salary,";
        }

        if (familyCheckbox.isChecked()) {
            fundSource = fundSource + "family,";
        }

        if (personalCheckbox.isChecked()) {
            fundSource = fundSource + "personal,";
        }

        if (otherCheckbox.isChecked()) {
            fundSource = fundSource + "other,";
        }

        sourceFund.put("fund_source", fundSource);
        sourceFund.put("fund_source_description", descriptionField.getText().toString());

        presenter.submit(sourceFund, basicInfo);
    }

    /**
     * Shown as an error MessageBar; the presenter sends its no-source message here.
     */
    @Override
    public void showTitle(String resId) {
        MessageBar.make(getActivity(), resId, MessageBar.TYPE_ERROR).show();

    }

    @Override
    public void onError(String errorMessage) {
        if (progressListener != null) {
            progressListener.setLoading(false);
        }

        MessageBar.make(getActivity(), errorMessage, MessageBar.TYPE_ERROR).show();
    }

    @Override
    public void setSubmitVisible(boolean visible) {
        familyCheckbox.setChecked(visible);
    }

    @Override
    public void setInfoVisible(boolean visible) {
        personalCheckbox.setChecked(visible);
    }

    @Override
    public void setSuccessVisible(boolean visible) {
        descriptionField.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setErrorVisible(boolean visible) {
        salaryCheckbox.setChecked(visible);
    }

    @Override
    public void setRetryVisible(boolean visible) {
        otherCheckbox.setChecked(visible);
    }

    @Override
    public void showLoading() {
        if (progressListener != null) {
            progressListener.setLoading(true);
        }
    }

    /**
     * Completion goes to the listener only here; onError only clears loading.
     */
    @Override
    public void hideLoading() {
        if (progressListener != null) {
            progressListener.setLoading(false);
            progressListener.onFinished();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelfieViewModelFactory factory = new SelfieViewModelFactory(this.getActivity().getApplication());

        // The model is scoped to this fragment's ViewModelStore and wrapped in a new
        // BasicUserInfoPresenter, which the presenter casts back to for saving.
        BasicUserInfoViewModel model = new ViewModelProvider(getViewModelStore(), factory).get(BasicUserInfoViewModel.class);
        BasicUserInfoPresenter loginPresenter = new BasicUserInfoPresenter(model);
        presenter = new SourceOfFundPresenter(this, new StringResolver(getActivity()), loginPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_source_fund, container, false);
        salaryCheckbox = view.findViewById(R.id.salaryCheckbox);
        familyCheckbox = view.findViewById(R.id.familyCheckbox);
        personalCheckbox = view.findViewById(R.id.personalCheckbox);
        otherCheckbox = view.findViewById(R.id.otherCheckbox);
        descriptionField = view.findViewById(R.id.sourceFundDescription);

        Bundle passedArguments = getArguments();
        if (passedArguments != null) {
            Profile data = (Profile) passedArguments.getSerializable("signup_verification");

            // All boxes are unchecked and the description hidden first, so only the sources in the
            // Profile end up checked.
            presenter.view.setErrorVisible(false);
            presenter.view.setSubmitVisible(false);
            presenter.view.setInfoVisible(false);
            presenter.view.setRetryVisible(false);
            presenter.view.setSuccessVisible(false);

            // Unknown source names are ignored; the saved description is copied in only when
            // fundSources is non-null.
            if (data.fundSources != null) {
                for (String source : data.fundSources) {
                    if (source.equals("salary")) {
                        presenter.view.setErrorVisible(true);
                    } else if (source.equals("family")) {
                        presenter.view.setSubmitVisible(true);
                    } else if (source.equals("personal")) {
                        presenter.view.setInfoVisible(true);
                    } else if (source.equals("other")) {
                        // Checking other here also shows the description, because the change
                        // listener is not attached yet.
                        presenter.view.setRetryVisible(true);
                        presenter.view.setSuccessVisible(true);
                    }
                }

                presenter.view.showSubtitle(data.fundSourceDescription);
            }
        }


        // Attached after the restore so the programmatic checks above do not fire it; from here
        // on, toggling other shows or hides the description.
        otherCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.view.setSuccessVisible(isChecked);
            }
        });

        return view;
    }

    @Override
    public void showSubtitle(String fundSourceDescription) {
        descriptionField.setText(fundSourceDescription);
    }

    @Override
    public void showBody(String errorMessage) {
        descriptionField.setError(errorMessage);
    }

    @Override
    public void onDestroyView() {
        // Releases the interactor built in onCreate after the base teardown.
        super.onDestroyView();
        ((BasicUserInfoPresenter) presenter.interactor).release();
    }
}
