/*
 * Bottom sheet that lets the user choose English or Filipino. Both buttons take the same path. If
 * a listener is set, it is cast to KycRefresherHomeCallback, the callback's activity gets the
 * boolean extra language_set on its intent, and the activity is told to switch language. The sheet
 * then dismisses itself whether or not a listener was set.
 */
package f.e.b.a0.fb.language;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import asia.coins.mobile.R;

import app.kyc.status.KycRefresherHomeCallback;

import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeActivity;

public class LanguageDialogFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    /**
     * Declares no methods and only tags the listener. The click handlers cast it to
     * KycRefresherHomeCallback, so any other implementation throws ClassCastException on click.
     */
    public interface LanguageSelectionListener {

    }

    public LanguageSelectionListener listener;

    public void setListener(LanguageSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_language, container, false);

        Button englishButton = (Button) view.findViewById(R.id.englishButton);
        Button filipinoButton = (Button) view.findViewById(R.id.filipinoButton);

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageSelectionListener listener =
                        LanguageDialogFragment.this.listener;
                if (listener != null) {
                    KycRefresherHomeCallback cb = (KycRefresherHomeCallback) listener;
                    // The flag is stored on the activity's own intent before setLanguage is called
                    // with the language key.
                    cb.activity.getIntent().putExtra("language_set", true);
                    cb.activity.setLanguage("english");
                }
                LanguageDialogFragment.this.dismiss();
            }
        });

        filipinoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageSelectionListener listener =
                        LanguageDialogFragment.this.listener;
                if (listener != null) {
                    KycRefresherHomeCallback cb = (KycRefresherHomeCallback) listener;
                    cb.activity.getIntent().putExtra("language_set", true);
                    // The key passed for the Filipino button is tagalog.
                    cb.activity.setLanguage("tagalog");
                }
                LanguageDialogFragment.this.dismiss();
            }
        });

        return view;
    }

}
