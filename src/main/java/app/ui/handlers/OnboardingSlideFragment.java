/*
 * Renders one onboarding slide from its arguments: a text, an image resource, an optional HTML
 * title and, when requested, a web view of logos. onCreateView hides the slider button and stores
 * it in a field so the host can show it.
 */
package app.ui.handlers;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

public class OnboardingSlideFragment extends Fragment {
    public Button sliderButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding_vc, container, false);

        // getArguments must be non-null; the fragment must be created with a Bundle, or this line
        // throws.
        String text = getArguments().getString("text");
        // A missing imageResource key yields 0.
        int resId = getArguments().getInt("imageResource");

        TextView slideText = (TextView) rootView.findViewById(R.id.slideText);
        TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
        ImageView img = (ImageView) rootView.findViewById(R.id.slideImage);

        sliderButton = (Button) rootView.findViewById(R.id.sliderButton);
        sliderButton.setVisibility(View.GONE);

        if (text != null) {
            slideText.setText(text);
        } else {
            slideText.setVisibility(View.GONE);
        }

        img.setImageResource(resId);

        String titleTextString = getArguments().getString("title");

        if (titleTextString != null) {
            // The title is parsed as HTML, so tags in it style the text; without a title, the
            // title view keeps the visibility set by its layout.
            titleText.setText(Html.fromHtml(titleTextString));
            titleText.setVisibility(View.VISIBLE);
        }

        boolean fetchLogos = getArguments().getBoolean("showLogosView", false);
        if(fetchLogos){
            WebView view = (WebView) rootView.findViewById(R.id.logosView);
            view.setVisibility(View.VISIBLE);
            // JavaScript and DOM storage are turned on before loadUrl, so the page can use them
            // from its first load.
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setDomStorageEnabled(true);

            view.loadUrl("https://wallet.example/loading-images/virtual-cards");
        }

        return rootView;
    }
}
