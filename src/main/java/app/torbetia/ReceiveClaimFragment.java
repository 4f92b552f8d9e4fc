/*
 * Concrete claim screen that builds its forms at run time. After the base class inflates the
 * layout, it adds an mtcn and amount form and a country form into two containers and picks their
 * texts by claim type. The base class's abstract reads, error displays, amount update and disable
 * call all go to the mtcn form kept in mtcnForm, so they need onCreateView to have run first.
 */
package app.torbetia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import asia.coins.mobile.R;

import java.math.BigDecimal;

public class ReceiveClaimFragment extends TorbeTiaClaimFragment {
    private TorbeTiaFormView mtcnForm;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wu_claim_details_form_b;
    }

    @Override
    public int getThemeId() {
        return R.style.OrangeTheme;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The base call inflates the layout, finds headerText and reads the claim type, and the
        // lines below rely on all three.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);

        if (isReceiveType()) {
            headerText.setText(R.string.wu_receive_claim_header_receive_variation);
        } else {
            headerText.setText(R.string.wu_receive_claim_header_cashin_variation);
        }

        FrameLayout mtcnContainer = view.findViewById(R.id.claimFormContainer);
        mtcnForm = new TorbeTiaFormView(view.getContext());
        // The forwarder gives the form a way back to this fragment.
        mtcnForm.setListener(new MtcnFormForwarder(this));
        mtcnForm.setTitle(R.string.wu_receive_claim_form_mtcn_title_variation);

        if (isReceiveType()) {
            mtcnForm.setCta(R.string.western_union_receive_1_cta_variation_receive);
        } else {
            mtcnForm.setCta(R.string.western_union_receive_1_cta_variation_cashin);
        }

        // This screen shows no form help.
        mtcnForm.setFormHelpVisible(false);
        mtcnContainer.addView(mtcnForm);

        FrameLayout countryContainer = view.findViewById(R.id.countryFormContainer);
        CountryFormView countryForm = new CountryFormView(view.getContext());
        // Clicks on the country form reach onFindBranchClicked, onOnlineTransferClicked and
        // onHowItWorksClicked through this forwarder.
        countryForm.setListener(new CountryFormForwarder(this));

        if (isReceiveType()) {
            countryForm.setCountryHeader(R.string.wu_receive_claim_country_header_receive);
        } else {
            countryForm.setCountryHeader(R.string.wu_receive_claim_country_header_cashin);
        }

        countryContainer.addView(countryForm);

        return view;
    }

    @Override
    public String getMtcnText() {
        return mtcnForm.getRawMtcn();
    }

    @Override
    public String getAmountText() {
        return mtcnForm.getRawAmount();
    }

    @Override
    public void showMtcnError(String message) {
        mtcnForm.setMtcnFieldError(message);
    }

    @Override
    public void showAmountError(String message) {
        mtcnForm.setAmountFieldError(message);
    }

    @Override
    public void updateAmountFields(BigDecimal amountTotal, BigDecimal amount) {
        mtcnForm.setFeeAndTotal(amountTotal, amount);
    }

    @Override
    public void disableForm() {
        // The base class's showNotice calls this when the outlet has a disabled notice.
        mtcnForm.setEnabled(false);
    }
}
