/*
 * Shows one in-app message as a dialog. The message arrives serialized in the fragment arguments,
 * and its template is rendered as Markdown into a text view. An optional call-to-action button
 * opens the message's deep link. Link taps inside the rendered Markdown and the button both go
 * through openLink, which logs a click event, fires an ACTION_VIEW intent and dismisses the
 * dialog. A view event is logged when the dialog is created with arguments, and the close icon
 * only dismisses.
 */
package messaging.inapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import asia.coins.mobile.R;

import app.image.glide.GlideRequestManager;

import com.braletix.coinsapp.services.messaging.data.network.response.Message;

import wallet.util.WalletUtils;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.LinkResolver;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.core.CorePlugin;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.image.glide.GlideImagesPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public class InAppMessageDialog extends DialogFragment {

    public TextView contentView;
    public Button ctaButton;
    public ImageView closeButton;

    /**
     * Set from the arguments in onCreateDialog and stays null when no arguments were supplied; in
     * that case the content, button text and button visibility are left as inflated.
     */
    public Message message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The message is read from the "ARGS_MESSAGE" key, and the view event is logged right away
        // with its title and id.
        if (this.getArguments() != null) {
            message = (Message) this.getArguments().getSerializable("ARGS_MESSAGE");

            WalletUtils.logEvent(this.getActivity(), "Internal Messaging",
                    new Pair<>("action", "User Views In-app Message"),
                    new Pair<>("message", message.getTitle()),
                    new Pair<>("id", message.getId()));
        }

        View customView = inflater.inflate(R.layout.fragment_inapp_message, null);

        // The views are looked up even when there is no message, so the close button always gets
        // its listener below.
        contentView = (TextView) customView.findViewById(com.appsflyer.R.id.content);
        closeButton = (ImageView) customView.findViewById(R.id.close);
        ctaButton = (Button) customView.findViewById(R.id.cta);

        if (message != null) {
            /**
             * Create a Markwon instance.
             * add modules by adding more
             * {@link MarkwonPlugin}
             */

            final FragmentActivity activity = getActivity();
            // The capacity matches the three plugins added below, with CorePlugin added first.
            final List<MarkwonPlugin> plugins = new ArrayList<MarkwonPlugin>(3);

            // A SPANNABLE buffer lets the renderer attach spans such as links and image targets to
            // the text it sets.
            final TextView.BufferType bufferType = TextView.BufferType.SPANNABLE;
            // core plugin, always ordered first
            plugins.add(CorePlugin.create());

            // use glide for async image rendering
            GlideRequestManager glideRequestManager = WalletUtils.getComponentFromFragment(getActivity());

            plugins.add(GlideImagesPlugin.create(glideRequestManager));
            // This plugin replaces link handling so that taps on links in the Markdown go through
            // openLink, with its logging and dismiss, and it sets the extra break height under
            // headings to zero.
            plugins.add(new AbstractMarkwonPlugin() {
                @Override
                public void configureConfiguration(MarkwonConfiguration.Builder builder) {
                    builder.linkResolver(new LinkResolver() {
                        @Override
                        public void resolve(View widget, String url) {
                            openLink(message, url);
                        }
                    });
                }

                @Override
                public void configureTheme(MarkwonTheme.Builder builder) {
                    builder.headingBreakHeight(0);
                }
            });
            // build the markwon object
            if (plugins.isEmpty()) {
                throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
            }
            final TextView textView = contentView;
            final String markdown = message.getMessageTemplate();
            // A new Markwon instance is built on each onCreateDialog and renders the template
            // straight into contentView.
            Markwon.builder(activity).bufferType(bufferType).usePlugins(plugins).build().setMarkdown(textView, markdown);

            // if button text is defined and link, then show
            if (!TextUtils.isEmpty(message.getButtonText()) && !TextUtils.isEmpty(message.getDeepLink())) {
                ctaButton.setVisibility(View.VISIBLE);
                ctaButton.setText(message.getButtonText());

                // The listener reads this.message when clicked rather than capturing a local copy.
                ctaButton.setOnClickListener(v -> openLink(this.message, this.message.getDeepLink()));
            } else {
                ctaButton.setVisibility(View.GONE);
            }
        }

        closeButton.setOnClickListener(v -> dismiss());

        builder.setView(customView);

        return builder.create();
    }

    /**
     * Shared by Markdown link taps and the CTA button. It logs a click event with the given
     * message's title and id, then asks the system to view the URL. The dialog is dismissed
     * whether or not an app handled the intent.
     */
    public final void openLink(Message message, String url) {
        WalletUtils.logEvent(this.getActivity(), "Internal Messaging",
                new Pair<>("action", "User Clicks In-app Message"),
                new Pair<>("message", message.getTitle()),
                new Pair<>("id", message.getId()));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can open this URL; just close the dialog.
        }

        dismiss();
    }
}
