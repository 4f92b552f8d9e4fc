/*
 * Birthdate step of the signup flow: shows a read-only date field filled from a picker dialog and
 * passes the Profile to BirthdatePresenter on submit. onCreate builds the presenter before
 * onCreateView runs, which lets onCreateView prefill the field through presenter.view. The Profile
 * from the arguments is kept in signupData, and the picker writes the chosen date straight into
 * it, so submit finds the date already set. Loading state and completion go to progressListener
 * when it has been set.
 */
package app.kyc.userinfo;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.segment.analytics.Analytics;
import app.datepicker.dialog.SpinnerDatePickerDialog;
import com.messagebar.widget.MessageBar;
import app.verification.Profile;
import app.verification.dialogs.SelfieViewModelFactory;

import asia.coins.mobile.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BirthdateFragment extends Fragment implements BirthdateView {
    public TextView birthdateLabel;
    public EditText birthdateField;
    public TextView selectLabel;
    public DatePickerDialog datePicker;

    /**
     * Profile passed in the arguments; it stays null when there are no arguments, and then picked
     * dates are not stored.
     */
    public Profile signupData;

    /**
     * Host callbacks; every use checks for null, so loading calls are skipped until it is
     * assigned.
     */
    public ProgressListener progressListener;

    public BirthdatePresenter presenter;

    public BirthdateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSubmit(Profile basicInfo) {
        Analytics.with(getActivity()).track("Signup_User Enters Birthdate", null, null);

        Map<String, String> bio = new HashMap<>();
        bio.put("birthdate", birthdateField.getText().toString());

        presenter.submit(basicInfo);
    }

    @Override
    public void setBirthdate(String date) {
        birthdateField.setText(date);
    }

    /**
     * A null or empty birthdate string clears both the string and the Date value; a non-empty
     * string leaves both untouched.
     */
    public void clearEmptyBirthdate(Profile user) {
        if (TextUtils.isEmpty(user.birthdate)) {
            user.birthDateValue = null;
            user.birthdate = null;
        }
    }

    @Override
    public void showLoading() {
        if (progressListener != null) {
            progressListener.setLoading(true);
        }
    }

    /**
     * Also reports the step finished; onError only clears loading and does not call onFinished.
     */
    @Override
    public void hideLoading() {
        if (progressListener != null) {
            progressListener.setLoading(false);
            progressListener.onFinished();
        }
    }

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

        // The provider is built on this fragment's own ViewModelStore, so the model lives as long
        // as this fragment rather than its activity.
        BasicUserInfoViewModel model = new ViewModelProvider(getViewModelStore(), factory).get(BasicUserInfoViewModel.class);
        BasicUserInfoPresenter loginPresenter = new BasicUserInfoPresenter(model);
        presenter = new BirthdatePresenter(this, new StringResolver(getActivity()), loginPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_birthdate, container, false);

        birthdateLabel = view.findViewById(R.id.birthdateLabel);
        View birthdateContainer = view.findViewById(R.id.birthdate);
        birthdateField = view.findViewById(R.id.birthdayText);
        selectLabel = view.findViewById(R.id.selectLabel);

        // Removing the movement method and key listener stops typing, so the text changes only
        // through setBirthdate.
        birthdateField.setMovementMethod(null);
        birthdateField.setKeyListener(null);


        String username = "";
        Bundle passedArguments = getArguments();
        if (passedArguments != null) {
            signupData = (Profile) passedArguments.getSerializable("signup_verification");
            username = signupData.firstName;
        }
        // username stays empty without arguments, so the header is formatted with an empty name.
        String formattedHeader = String.format(getString(R.string.kyc_birthdate_label), username);
        birthdateLabel.setText(formattedHeader);

        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Without signupData the date is neither stored nor shown, but the select hint is
                // still hidden.
                if (signupData != null) {
                    presenter.setDate(year, month, dayOfMonth, signupData);
                }
                selectLabel.setVisibility(View.GONE);
            }
        };

        // The picker opens 25 years before today's date; the month is zero-based, as Calendar
        // gives it.
        datePicker = new SpinnerDatePickerDialog(getActivity(), dateListener, year - 25, month, day);
        // latest selectable date lies about 14 years back
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 441500000000L);

        birthdateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setTitle(getString(R.string.birth_date));
                datePicker.show();
            }
        });

        if (signupData != null) {
            // formatDate returns an empty string for a null birthDateValue, which leaves the field
            // blank on a fresh profile.
            presenter.view.setBirthdate(presenter.formatDate(signupData.birthDateValue, "MMM d, yyyy"));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // After the base teardown, releases the interactor created in onCreate; the cast matches
        // the BasicUserInfoPresenter passed there.
        super.onDestroyView();

        ((BasicUserInfoPresenter) presenter.interactor).release();
    }
}
