/*
 * Lets the user pick a document type from two lists, one for general address documents and one for
 * bills, and reports the chosen key to the hosting activity. The host must implement
 * OnDocumentSelectListener. onAttach stores that listener, and onCreate builds both adapters with
 * it and with fixed key/label pairs. onViewCreated then attaches the adapters to the two
 * RecyclerViews and picks the header text from the arguments.
 */
package app.document.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ResourceIds;
import app.ui.BaseFragment;

import asia.coins.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDocumentFragment extends BaseFragment {

    public DocumentAdapter documentsAdapter;
    public DocumentAdapter billsAdapter;
    public DocumentAdapter.OnDocumentSelectListener listener;

    public TextView header;
    public RecyclerView documentsRecyclerView;
    public RecyclerView billsRecyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time, so a host without the callback is caught at once instead of rows
        // silently doing nothing when tapped.
        if (!(context instanceof DocumentAdapter.OnDocumentSelectListener)) {
            throw new ClassCastException(context + " must implement DocumentAdapter.OnDocumentSelectListener");
        }
        listener = (DocumentAdapter.OnDocumentSelectListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, so both adapters are rebuilt with the current host
        // after a configuration change.
        setRetainInstance(false);
        // onCreate runs after onAttach, so listener is already set when it is handed to the
        // adapters below.
        Context context = getContext();

        // The keys are what onDocumentSelected receives, and the labels come from string
        // resources. The rule classes compare the chosen type against "barangay" when deciding how
        // far to step.
        List<Pair<String, String>> bankDocuments = new ArrayList<>();
        String address = context.getString(ResourceIds.address_type_bank_statement);
        bankDocuments.add(new Pair<>("bank", address));

        address = context.getString(ResourceIds.address_type_cedula);
        bankDocuments.add(new Pair<>("barangay", address));

        address = context.getString(ResourceIds.address_type_itr);
        bankDocuments.add(new Pair<>("itr", address));

        address = context.getString(ResourceIds.address_type_mail);
        bankDocuments.add(new Pair<>("mail", address));

        address = context.getString(ResourceIds.address_type_soa_insurance);
        bankDocuments.add(new Pair<>("soa_insurance", address));

        documentsAdapter = new DocumentAdapter(bankDocuments, listener);

        context = getContext();

        List<Pair<String, String>> billDocuments = new ArrayList<>();
        address = context.getString(ResourceIds.address_type_cc_bill);
        billDocuments.add(new Pair<>("credit_card", address));

        address =  context.getString(ResourceIds.address_type_phone_bill);
        billDocuments.add(new Pair<>("mobile", address));

        address =  context.getString(ResourceIds.address_type_utility_bill);
        billDocuments.add(new Pair<>("utility", address));

        billsAdapter = new DocumentAdapter(billDocuments, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_document, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this field is cleared; both adapters keep the reference they were given in
        // onCreate.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        header = view.findViewById(R.id.selectDocumentHeader);
        documentsRecyclerView = view.findViewById(R.id.documentsRecyclerView);
        billsRecyclerView = view.findViewById(R.id.billsRecyclerView);

        documentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        documentsRecyclerView.setAdapter(documentsAdapter);
        // Nested scrolling is turned off for both lists, so neither list scrolls on its own inside
        // the layout.
        documentsRecyclerView.setNestedScrollingEnabled(false);

        billsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        billsRecyclerView.setAdapter(billsAdapter);
        billsRecyclerView.setNestedScrollingEnabled(false);

        Bundle arguments = getArguments();
        // Without a "kyc_refresher" argument the header keeps its text from the layout. When the
        // argument is present, true picks the refresher header and false picks the standard one.
        if (arguments != null && arguments.containsKey("kyc_refresher")) {
            boolean isRefresher = arguments.getBoolean("kyc_refresher");
            header.setText(isRefresher ? R.string.address_verif_refresher_get_document_header
                    : R.string.address_verif_get_document_header);
        }
    }
}
