/*
 * Inflates one onboarding slide from its arguments: "text" as plain text, "imageResource" as the
 * image and an optional "title" as HTML. A missing text hides the text view, and a missing title
 * leaves the title view with whatever visibility the layout gives it.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import asia.coins.mobile.R;

public class OnboardingFragment extends Fragment {
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
    String text = getArguments().getString("text");
    // getInt returns 0 for a missing key, and 0 is never a valid resource id, so
    // setImageResource(0) leaves the image empty.
    int imageResource = getArguments().getInt("imageResource");
    TextView slideText = (TextView) view.findViewById(R.id.slideText);
    TextView titleView = (TextView) view.findViewById(R.id.titleText);
    ImageView slideImage = (ImageView) view.findViewById(R.id.slideImage);

    if (text != null) {
      slideText.setText(text);
    } else {
      slideText.setVisibility(View.GONE);
    }

    slideImage.setImageResource(imageResource);

    String title = getArguments().getString("title");

    if (title != null) {
      // Only the title is parsed as HTML; the slide text is set as plain text.
      titleView.setText(Html.fromHtml(title));
      titleView.setVisibility(View.VISIBLE);
    }

    return view;
  }
}
