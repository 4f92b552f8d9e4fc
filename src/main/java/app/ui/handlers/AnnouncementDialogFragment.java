package app.ui.handlers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import asia.coins.mobile.R;

import app.customer.Customer;
import d.b.k.m_2;
import d.m.d.c_2;
import f.r.a.b_2;

public class AnnouncementDialogFragment extends c_2 {
  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The "announcement" argument is required, because its content is read right away.
    Customer announcement = (Customer) getArguments().getSerializable("announcement");
    m_2.a builder = new m_2.a(getActivity());

    b_2.b(getContext()).a(null, "AnnouncementDialogFragment", null, null);

    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_announcement_dialog, null);
    WebView contentWebView = (WebView) view.findViewById(R.id.contentWebView);
    // The HTML is loaded against a fixed https base URL, so relative links and assets resolve
    // there.
    contentWebView.loadDataWithBaseURL("https://wallet.example", announcement.content, "text/html", "UTF-8", "");

    builder
        .a.z = view;
    builder
        .a.y = 0;
    builder
        .a.E = false;

    return builder.a();
  }
}
