package messaging.inapp;

import android.app.AlertDialog;
import android.app.Dialog;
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

import j.d.a.h_2;
import j.d.a.i_2;
import j.d.a.j_2;
import j.d.a.l_2;
import j.d.a.o_2;
import j.d.a.s.p_2;
import j.d.a.s.r_2;
import j.d.a.t.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import q.a.b.s_2;

/**
 * Renders a Message's markdown template plus an optional call-to-action button; both links in the
 * text and the button lead to openLink.
 */
public class InAppMessageDialog extends DialogFragment {

    public TextView contentView;
    public Button ctaButton;
    public ImageView closeButton;

    public Message message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The message comes from the "ARGS_MESSAGE" argument; with no arguments it stays null and
        // all markdown and button setup below is skipped.
        if (this.getArguments() != null) {
            message = (Message) this.getArguments().getSerializable("ARGS_MESSAGE");

            WalletUtils.logEvent(this.getActivity(), "Internal Messaging",
                    new Pair<>("action", "User Views In-app Message"),
                    new Pair<>("message", message.getTitle()),
                    new Pair<>("id", message.getId()));
        }

        View customView = inflater.inflate(R.layout.fragment_inapp_message, null);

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
            // The capacity matches the three plugins added below, with p_2 added first.
            final List<j.d.a.f_2> plugins = new ArrayList<j.d.a.f_2>(3);

            final TextView.BufferType bufferType = TextView.BufferType.SPANNABLE;
            // core plugin, always ordered first
            plugins.add(new p_2());

            // use glide for async image rendering
            GlideRequestManager glideRequestManager = WalletUtils.getComponentFromFragment(getActivity());

            j.d.a.t.n.a imageLoader = new j.d.a.t.n.a(glideRequestManager);
            plugins.add(new j.d.a.t.n.b_2(imageLoader));
            // This plugin sends links tapped in the rendered text to openLink with the current
            // message.
            plugins.add(new j.d.a.a() {
                @Override
                public void a(j.d.a.e_2.b_2 builder) {
                    builder.d = new j.d.a.c_2() {
                        @Override
                        public void a(View widget, String url) {
                            openLink(message, url);
                        }
                    };
                }

                @Override
                public void a(r_2.a builder) {
                    builder.r = 0;
                }
            });
            // build the markwon object
            if (plugins.isEmpty()) {
                throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
            }
            final o_2 registry = new o_2(plugins);

            // resolve plugin dependencies, core plugin first
            for (j.d.a.f_2 plugin : registry.a) {
                if (!registry.b.contains(plugin)) {
                    if (registry.c.contains(plugin)) {
                        throw new IllegalStateException("Cyclic dependency chain found: " + registry.c);
                    }
                    registry.c.add(plugin);
                    // Every plugin must be a j.d.a.a, or this cast throws.
                    j.d.a.a resolvedPlugin = (j.d.a.a) plugin;
                    resolvedPlugin.a(registry);
                    registry.c.remove(resolvedPlugin);
                    if (!registry.b.contains(resolvedPlugin)) {
                        if (p_2.class.isAssignableFrom(resolvedPlugin.getClass())) {
                            registry.b.add(0, resolvedPlugin);
                            continue;
                        }
                        registry.b.add(resolvedPlugin);
                    }
                }
            }

            final List<j.d.a.f_2> sorted = registry.b;

            final q.a.c.c_2.b_2 spannableBuilder = new q.a.c.c_2.b_2();
            final r_2.a configBuilder = r_2.a(activity);
            final j.d.a.e_2.b_2 parserBuilder = new j.d.a.e_2.b_2();
            final l_2.a renderBuilder = new l_2.a();
            final h_2.a mapBuilder = new h_2.a();

            // Each plugin configures every builder, in the sorted order, with p_2 first.
            for (j.d.a.f_2 plugin : sorted) {
                j.d.a.a corePlugin = (j.d.a.a) plugin;
                corePlugin.a(spannableBuilder);
                corePlugin.a(configBuilder);
                corePlugin.a(parserBuilder);
                corePlugin.a(renderBuilder);
                corePlugin.a(mapBuilder);
            }

            // The configuration and mapper are built only after all plugins ran, and the mapper's
            // map is wrapped as unmodifiable.
            final r_2 configuration = new r_2(configBuilder);
            final h_2 mapper = new h_2(Collections.unmodifiableMap(mapBuilder.a));

            parserBuilder.a = configuration;
            parserBuilder.g = mapper;
            // fill in defaults for anything the plugins left unset
            if (parserBuilder.b == null) {
                parserBuilder.b = new j.d.a.t.c_2();
            }
            if (parserBuilder.c == null) {
                parserBuilder.c = new j.d.a.u.a();
            }
            if (parserBuilder.d == null) {
                parserBuilder.d = new j.d.a.d_2();
            }
            if (parserBuilder.e == null) {
                parserBuilder.e = new j.d.a.t.m.a.b_2(null);
            }
            if (parserBuilder.f == null) {
                parserBuilder.f = new k_2();
            }

            final j.d.a.e_2 parser = new j.d.a.e_2(parserBuilder, null);
            final j_2 markwon = new j_2(renderBuilder, parser);
            final q.a.c.c_2 spanner = new q.a.c.c_2(spannableBuilder, null);

            // The plugin hooks run in this order: with the raw markdown, with the parsed document,
            // after the visitor walked it, with the text before it is set, and with the view
            // after.
            final List unmodifiablePlugins = Collections.unmodifiableList(sorted);
            final TextView textView = contentView;
            final String markdown = message.getMessageTemplate();

            for (j.d.a.a plugin : (List<j.d.a.a>) unmodifiablePlugins) {
                plugin.a(markdown);
            }
            final s_2 document = spanner.a(markdown);
            for (j.d.a.a plugin : (List<j.d.a.a>) unmodifiablePlugins) {
                plugin.a(document);
            }
            final i_2.b_2 visitorFactory = markwon.a;
            final j.d.a.e_2 markwonParser = markwon.b;
            final j.d.a.p_2 spanBuilder = new j.d.a.p_2();
            final l_2.a visitorBuilder = (l_2.a) visitorFactory;
            final i_2.a customHandler = visitorBuilder.b;
            final i_2.a handler = customHandler == null ? new j.d.a.b_2() : customHandler;
            final l_2 visitor = new l_2(markwonParser, spanBuilder, new j.d.a.r_2(),
                    Collections.unmodifiableMap(visitorBuilder.a), handler);
            document.a(visitor);
            for (j.d.a.a plugin : (List<j.d.a.a>) unmodifiablePlugins) {
                plugin.a(document, visitor);
            }
            SpannableStringBuilder builder1 = visitor.c.a();
            // we obtain the current spanned aware text; otherwise original text will be set
            if (TextUtils.isEmpty(builder1) && !(TextUtils.isEmpty(markdown))) {
                // Example: markdown that renders to nothing still shows its raw text, while empty
                // markdown stays empty.
                builder1 = new SpannableStringBuilder(markdown);
            }
            for (j.d.a.f_2 plugin : (List<j.d.a.f_2>) unmodifiablePlugins) {
                plugin.a(textView, builder1);
            }
            textView.setText(builder1, bufferType);
            for (j.d.a.f_2 plugin : (List<j.d.a.f_2>) unmodifiablePlugins) {
                plugin.a(textView);
            }

            // if button text is defined and link, then show
            if (!TextUtils.isEmpty(message.getButtonText()) && !TextUtils.isEmpty(message.getDeepLink())) {
                ctaButton.setVisibility(View.VISIBLE);
                ctaButton.setText(message.getButtonText());

                ctaButton.setOnClickListener(v -> openLink(this.message, this.message.getDeepLink()));
            } else {
                // GONE rather than disabled, so the button takes no space when either the text or
                // the link is missing.
                ctaButton.setVisibility(View.GONE);
            }
        }

        // The close button is wired even when there is no message.
        closeButton.setOnClickListener(v -> dismiss());

        builder.setView(customView);

        return builder.create();
    }

    /**
     * Opens the URL with ACTION_VIEW and then dismisses, for both the button and links in the
     * content. The call before it differs from the one in onCreateDialog only in its action
     * string.
     */
    public final void openLink(Message message, String url) {
        WalletUtils.logEvent(this.getActivity(), "Internal Messaging",
                new Pair<>("action", "User Clicks In-app Message"),
                new Pair<>("message", message.getTitle()),
                new Pair<>("id", message.getId()));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);

        dismiss();
    }
}
