/*
 * Lets a signup user state nationality as Philippines or another country and saves it through the
 * presenter chain built in onCreate. In that chain a fragment-scoped BasicUserInfoViewModel backs
 * a BasicUserInfoPresenter, which NationalityPresenter uses as its use case. onCreateView binds
 * the views, preloads any Profile passed under "signup_verification" and wires the two buttons.
 * onSubmit hands the picker's code to the presenter, whose callbacks come back as showLoading,
 * hideLoading and onError and are forwarded to the optional ProgressListener. The presenter must
 * exist before onCreateView, and it does because onCreate runs first.
 */
package app.kyc.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.segment.analytics.Analytics;
import com.messagebar.widget.MessageBar;
import app.verification.dialogs.SelfieViewModelFactory;
import app.verification.Profile;

import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

public class NationalityFragment extends Fragment implements NationalityView {

    public Button yesButton;
    public Button noButton;
    public View nationalityContainer;
    public CountryCodePicker countryPicker;

    /**
     * Every use is null-checked, so when no listener is attached the loading and finished signals
     * are dropped.
     */
    public ProgressListener loadingListener;

    /**
     * Built in onCreate, and both onCreateView and onSubmit dereference it.
     */
    public NationalityPresenter presenter;

    @Override
    public void onSubmit(Profile profile) {
        // The event is sent before the save starts, so it is logged whether or not the save later
        // succeeds.
        Analytics.with(getActivity()).track("Signup_User Enters Nationality", null, null);

        Map<String, String> data = new HashMap<>();
        // Stores the picker's current code under the key that saveNationality reads back, e.g.
        // "PH" after the Yes button was tapped.
        data.put("nationality", countryPicker.getSelectedCountryNameCode());

        presenter.saveNationality(data, profile);
    }

    @Override
    public void showLoading() {
        if (loadingListener != null) {
            loadingListener.setLoading(true);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingListener != null) {
            loadingListener.setLoading(false);
            // onFinished is reached only here, on the presenter's success path; the error path
            // only clears loading.
            loadingListener.onFinished();
        }
    }

    @Override
    public void setPhilippinesSelected(boolean isPhilippines) {
        yesButton.setSelected(isPhilippines);
        noButton.setSelected(!isPhilippines);
        // Yes hides the picker container and No shows it, so a different country can be chosen
        // only after No.
        nationalityContainer.setVisibility(isPhilippines ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setCountry(String nameCode) {
        countryPicker.setCountryForNameCode(nameCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The owner is this fragment, so the view model lives as long as this fragment's scope;
        // the factory is built from the activity's Application.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, new SelfieViewModelFactory(getActivity().getApplication()));
        BasicUserInfoViewModel viewModel = viewModelProvider.get(BasicUserInfoViewModel.class);
        BasicUserInfoPresenter basicUserInfoPresneter = new BasicUserInfoPresenter(viewModel);

        // Passing this fragment as the view makes every presenter callback land in the methods
        // above.
        presenter = new NationalityPresenter(this, new StringResolver(getActivity()), basicUserInfoPresneter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nationality, container, false);
        yesButton = view.findViewById(R.id.yes);
        noButton = view.findViewById(R.id.no);
        nationalityContainer = view.findViewById(R.id.nationalityContainer);
        countryPicker = view.findViewById(R.id.ccp);

        Bundle args = getArguments();
        if (args != null) {
            Profile startProfle = (Profile) args.getSerializable("signup_verification");
            // This runs after the views are bound because loading sets the buttons and the picker;
            // with no arguments they keep their layout defaults.
            presenter.loadNationality(startProfle);
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NationalityPresenter nationalityPresenter = NationalityFragment.this.presenter;
                nationalityPresenter.view.setPhilippinesSelected(true);
                nationalityPresenter.view.setCountry("PH");
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NationalityPresenter nationalityPresenter = NationalityFragment.this.presenter;
                nationalityPresenter.view.setPhilippinesSelected(false);
                // Choosing No also resets the picker to "ID", which replaces any earlier code
                // until the user picks another.
                nationalityPresenter.view.setCountry("ID");
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The cast relies on the use case being the BasicUserInfoPresenter created in onCreate,
        // and release runs each time the view is torn down.
        super.onDestroyView();
        ((BasicUserInfoPresenter) presenter.useCase).release();
    }

    @Override
    public void onError(String msg) {
        if (loadingListener != null) {
            // Only the loading flag is cleared, and onFinished is not called, so the user stays on
            // this step and sees the message bar.
            loadingListener.setLoading(false);
        }

        MessageBar.make(getActivity(), msg, MessageBar.ALERT).show();
    }
}
