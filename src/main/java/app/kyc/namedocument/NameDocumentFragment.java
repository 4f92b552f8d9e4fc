/*
 * Asks a yes/no question through a radio group and, when the answer is "no", shows a list of
 * supporting documents to pick from. Radio changes and document picks go to the host activity
 * through OnNameDocumentUpdateListener, which is taken in onAttach and cleared in onDetach. The
 * answer is held in a field so setAnswer can be called before the view exists; onViewCreated then
 * applies it.
 */
package app.kyc.namedocument;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.util.Pair;

import asia.coins.mobile.R;

import app.ui.BaseFragment;
import app.document.list.DocumentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NameDocumentFragment.OnNameDocumentUpdateListener} interface
 * to handle interaction events.
 */
public class NameDocumentFragment extends BaseFragment
        implements DocumentAdapter.OnDocumentSelectListener {

    /**
     * Null after onDetach, so every callback checks it before use.
     */
    public OnNameDocumentUpdateListener listener;

    public RadioGroup answerGroup;
    public TextView nameHeader;
    public TextView supportingHeader;
    public RecyclerView supportingDocsList;

    /**
     * Last value passed to setAnswer; applyAnswer handles "yes", "no", null and any other string.
     */
    public String answer;

    /**
     * Built once in onCreate; with the instance retained, the same adapter is reused when the view
     * is rebuilt.
     */
    public DocumentAdapter adapter;

    public NameDocumentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Three fixed entries, each pairing a key with a label. The adapter reports selections
        // back through onDocumentSelected.
        List<Pair<String, String>> documents = new ArrayList<>();
        documents.add(new Pair<>("birth_certificate", "PSA/NSO issued Birth Certificate"));
        documents.add(new Pair<>("marriage_certificate", "PSA/NSO issued Marriage Certificate"));
        documents.add(new Pair<>("lease_contract_or_ownership_cert", "Contract of Lease"));

        adapter = new DocumentAdapter(documents, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_name_document, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails at once with ClassCastException.
        if (context instanceof OnNameDocumentUpdateListener) {
            listener = (OnNameDocumentUpdateListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement NameDocumentFragment.OnNameDocumentUpdateListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops callbacks reaching a detached host.
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Connect view objects
        answerGroup = (RadioGroup) view.findViewById(R.id.nameDocumentRadioGroup);
        nameHeader = (TextView) view.findViewById(R.id.nameDocumentHeader);
        supportingHeader = (TextView) view.findViewById(R.id.supportingDocHeader);
        supportingDocsList = (RecyclerView) view.findViewById(R.id.supportingDocsRecyclerView);

        // Applied before the change listener is attached, so restoring the answer here does not
        // report it back to the host.
        applyAnswer(answer);

        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than R.id.yes, including the -1 of a cleared group, is reported as
                // "no".
                boolean isChecked = (checkedId == R.id.yes);
                if (listener != null) listener.onAnswerChanged((isChecked) ? "yes" : "no");
            }
        });

        supportingDocsList.setLayoutManager(new LinearLayoutManager(getContext()));
        supportingDocsList.setAdapter(adapter);
        // The list does not scroll on its own inside a scrolling parent.
        supportingDocsList.setNestedScrollingEnabled(false);
    }

    /**
     * Check the selected answer radio button.
     * @param answer
     */
    public final void applyAnswer(String answer) {

        // Null leaves the radio group untouched. "yes" checks yes, and any other non-null string
        // checks no.
        if (answer != null) {
            answerGroup.check((answer.equals("yes")) ? R.id.yes : R.id.no);
        }
        // The supporting views show only for exactly "no". For example, "maybe" checks the no
        // button but keeps the document list hidden.
        boolean isNo = (answer != null && answer.equals("no"));

        nameHeader.setVisibility((isNo) ? View.VISIBLE : View.GONE);
        supportingHeader.setVisibility((isNo) ? View.VISIBLE : View.GONE);
        supportingDocsList.setVisibility((isNo) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDocumentSelected(String key) {
        // Forwards the key the adapter reports, if a host is attached.
        if (listener != null) listener.onSupportingDocSelected(key);
    }

    /**
     * An interface for communicating to the container activity when answer and/or
     * supporting documents are updated.
     */
    public interface OnNameDocumentUpdateListener {

        /**
         * Called when name-document answer is changed.
         *
         * @param answer
         */
        void onAnswerChanged(String answer);

        /**
         * Called when a supporting document is selected.
         *
         * @param document
         */
        void onSupportingDocSelected(String document);
    }

    public void setAnswer(String answer) {
        // Always stored, but applied to the views only while attached to an activity; otherwise
        // onViewCreated applies it.
        this.answer = answer;

        if (getActivity() != null) applyAnswer(answer);
    }
}
