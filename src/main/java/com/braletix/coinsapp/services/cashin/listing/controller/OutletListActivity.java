/*
 * Outlet list screen whose behaviour is set by the outlet_list_type intent extra: 0 for cash in, 1
 * for cash out and 2 for payment profile. The type picks both the view implementation and the view
 * model implementing OutletListContract. onCreate then loads outlets for the optional outletType
 * extra, observes the shared outlet stream, and attaches a state observer cast to the concrete
 * view model for that type. A tap on an outlet group goes to a selfie-gated action object for cash
 * in and cash out, or straight to the amount screen for payment profiles.
 */
package com.braletix.coinsapp.services.cashin.listing.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.listing.view.OutletListViewUiImpl;
import com.braletix.coinsapp.services.cashin.listing.view.PaymentProfileOutletListViewUiImpl;
import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.views.CashInAmountActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;
import com.braletix.coinsapp.views.InstructionsOnlyCashinActivity;
import com.braletix.coinsapp.views.VerificationActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaReceiveActivity;

import app.ui.card.CardFactory;
import app.auth.viewmodel.AuthState;
import app.ui.base.MessageActivity;
import outlet.viewmodel2.OutletViewModelFactory;
import outlet.viewmodel.OutletListContract;
import outlet.viewmodel.OutletListViewModel;
import outlet.action.CashInOutletAction;
import outlet.action.CashOutOutletAction;
import outlet.view.OutletItemView;
import app.cashout.outlets.OutletGroup;
import app.cashout.listing.CashOutLegacyListingViewModel;
import app.cashout.listing.CashOutListingViewModel;
import app.verification.dialogs.SelfiePromptDialog;
import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import com.segment.analytics.Properties;

import java.util.LinkedList;
import java.util.List;

public class OutletListActivity extends MessageActivity implements OutletItemView.OutletItemListener {
	public OutletItemView listView;
	// 0 = cash in, 1 = cash out, 2 = payment profile
	public int outletListType;

	public OutletListContract viewModel;

	public String outletType;

	@Override
	public void initListeners() {

		// The switch reads outletListType, which initViews fills from the intent. If this runs
		// before initViews, the field still holds 0 and the cash-in view model is chosen. Any
		// value outside 0 to 2 leaves viewModel unset.
		switch (outletListType) {
			case 0:
				OutletViewModelFactory profileViewModelFactory = new OutletViewModelFactory(getApplication());
				viewModel = ViewModelProviders.of(this, profileViewModelFactory).get(OutletListViewModel.class);
				break;
			case 1:
				app.outlet.viewmodel.OutletViewModelFactory profileViewModelFactory2 = new app.outlet.viewmodel.OutletViewModelFactory(getApplication());
				viewModel = ViewModelProviders.of(this, profileViewModelFactory2).get(CashOutListingViewModel.class);
				break;
			case 2:
				app.outlet.viewmodel.OutletViewModelFactory profileViewModelFactory3 = new app.outlet.viewmodel.OutletViewModelFactory(getApplication());
				viewModel = ViewModelProviders.of(this, profileViewModelFactory3).get(CashOutLegacyListingViewModel.class);
				break;
		}
	}

	@Override
	public void initViews() {
		// A missing extra defaults to 0, the cash-in mode.
		outletListType = getIntent().getIntExtra("outlet_list_type", 0);

		switch (outletListType) {
			case 0:
			// Cash in and cash out share one view implementation. Only the payment-profile mode
			// uses its own.
			case 1:
				CardFactory cardFactory = getPresenter().getCardFactory();
				listView = new OutletListViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
				break;
			case 2:
				CardFactory cardFactory2 = getPresenter().getCardFactory();
				listView = new PaymentProfileOutletListViewUiImpl(cardFactory2.owner, cardFactory2.inflater, null);
				break;
		}

		setContentView(listView.getView());
	}

	/**
	 * Compares the id with a fixed literal. A null id throws a NullPointerException instead of
	 * returning false.
	 */
	public final boolean isEgiveCash(Outlet outlet) {
		return outlet.id.equals("egivecash");
	}

	/**
	 * Null or exactly empty counts as no phone. A blank string of spaces does not.
	 */
	public final boolean isPhoneEmpty() {
		return (AppSession.getInstance().getPhone(this) == null || AppSession.getInstance().getPhone(this).equals(""));
	}

	public void openUpdatePhone() {
		Intent intent = new Intent(this, UpdatePhoneActivity.class);
		intent.putExtra("EXTRA_RETURN_TO_MAIN_WALLETS_SCREEN", true);
		intent.putExtra("pin", AppSession.getInstance().pin);
		startActivity(intent);
	}

	@Override
	public void onCancelClicked() {
		finish();
	}

	public final void startCashInAmount(Outlet outlet) {
		Intent intent = new Intent(this, CashInAmountActivity.class);
		intent.putExtra("pin", AppSession.getInstance().pin);
		intent.putExtra("outlet", outlet);
		intent.putExtra("preselectBTCCurrency",
				getIntent().getBooleanExtra("preselectBTCCurrency", false));
		// Request code 1 ties this flow to onActivityResult, which finishes this list on
		// RESULT_OK.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}

	public final void startInstructionsOnly(Outlet outlet) {
		Intent intent = new Intent(this, InstructionsOnlyCashinActivity.class);
		intent.putExtra("pin", AppSession.getInstance().pin);
		intent.putExtra("content", outlet.instructions);
		intent.putExtra("title", outlet.name);
		startActivity(intent);
	}

	@Override
	public void onEmailVerifyClicked() {
		Intent intent = new Intent(this, UpdateEmailActivity.class);
		intent.putExtra("pin", AppSession.getInstance().pin);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onRetryClicked() {
		// Reloads with the outletType read in onCreate, which is null when the intent did not
		// carry one.
		viewModel.loadOutlets(outletType);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 closes this list with RESULT_OK, passing success back to a caller
		// such as CashInListingActivity, which also closes on code 1.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, null);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.segment.analytics.Analytics.with(this).screen(null, "OutletListActivity", null, null);

		showTitle(getIntent().getStringExtra("outlet_name"));

		outletType = getIntent().getStringExtra("outletType");

		// The load starts before the observers are attached. LiveData still delivers the latest
		// outlets and state once they are registered.
		viewModel.loadOutlets(outletType);

		viewModel.getOutlets().observe(this, new Observer() {
			@Override
			public void onChanged(Object value) {
				List<OutletGroup> outlets = (List<OutletGroup>)value;
				LinkedList<OutletGroup> outletList = new LinkedList<>();
				// The groups are copied into a LinkedList before display. Cash in is shown in mode
				// 0, while cash out and payment profile both use mode 1.
				outletList.addAll(outlets);
				listView.showOutlets(outletList, outletListType == 0 ? 0 : 1,
						AppSession.getInstance());
			}
		});

		// Each view model has its own state enum, so the observer is cast to the concrete class
		// chosen in initListeners. A mismatch between the type and the view model would fail here
		// with a ClassCastException.
		switch (outletListType) {
			case 0:
				((OutletListViewModel)viewModel).getState().observe(this, new Observer() {
					@Override
					public void onChanged(Object value) {
						OutletListViewModel.ListState state = ((OutletListViewModel.ListState) ((AuthState) value).status);
						if(state == OutletListViewModel.ListState.SUCCESS) {
							listView.clearOutlets();
						} else if (state == OutletListViewModel.ListState.LOADING) {
							listView.showRefresh();
						} else if (state == OutletListViewModel.ListState.FAILED) {
							// Only the cash-in failure also hides the progress indicator. The two
							// cash-out variants below only clear the list.
							listView.clearOutlets();
							listView.hideProgress();
						}
					}
				});
				break;
			case 1:
				((CashOutListingViewModel)viewModel).getState().observe(this, new Observer() {
					@Override
					public void onChanged(Object value) {
						CashOutListingViewModel.ListingState state = ((CashOutListingViewModel.ListingState) ((AuthState) value).status);
						if(state == CashOutListingViewModel.ListingState.SUCCESS) {
							listView.clearOutlets();
						} else if (state == CashOutListingViewModel.ListingState.LOADING) {
							listView.showRefresh();
						} else if (state == CashOutListingViewModel.ListingState.FAILED) {
							listView.clearOutlets();
						}
					}
				});
				break;
			case 2:
				((CashOutLegacyListingViewModel)viewModel).getState().observe(this, new Observer() {
					@Override
					public void onChanged(Object value) {
						CashOutLegacyListingViewModel.LegacyListingState state = ((CashOutLegacyListingViewModel.LegacyListingState) ((AuthState) value).status);
						if(state == CashOutLegacyListingViewModel.LegacyListingState.SUCCESS) {
							listView.clearOutlets();
						} else if (state == CashOutLegacyListingViewModel.LegacyListingState.LOADING) {
							listView.showRefresh();
						} else if (state == CashOutLegacyListingViewModel.LegacyListingState.FAILED) {
							listView.clearOutlets();
						}
					}
				});
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch(menuItem.getItemId()) {
			case android.R.id.home:
				finish();
				this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onOutletClicked(OutletGroup outletGroup) {

		// The first item of the group stands for the whole group in every mode.
		Outlet outlet = outletGroup.getFirstItem();

		if(outletListType == 0) {//Cashin
			com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this);
			Properties properties = new Properties();
			properties.put("payment_outlet_id", outletGroup.getFirstItem().id);
			properties.put("payment_outlet_type", outletGroup.getFirstItem().categoryId);
			analytics.track("Choose Cash In Option", properties, null);

			// Deposit outlets bypass the selfie prompt and open the receive screen with extra_type
			// 1. This matches the same rule in CashInListingActivity.
			if (outletGroup.getFirstItem().isWuDeposit()) {
				Intent intent = new Intent(this, TorbeTiaReceiveActivity.class);
				intent.putExtra("extra_type", 1);
				intent.putExtra("pin", AppSession.getInstance().pin);
				startActivity(intent);
			} else {
				// CashInOutletAction gets the whole group and runs as the prompt's listener after
				// confirmation.
				SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(),
						new CashInOutletAction(this, outletGroup));
			}

		} else if(outletListType == 1) {//Cashout
			com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this);
			Properties properties = new Properties();
			properties.put("payment_outlet_id", outletGroup.getFirstItem().id);
			properties.put("payment_outlet_type", outletGroup.getFirstItem().categoryId);
			analytics.track("Choose Cash Out Option", properties, null);

			// Cash out passes both the first outlet and its group to CashOutOutletAction.
			SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(),
					new CashOutOutletAction(this, outlet, outletGroup));

		} else if(outletListType == 2) {//Payment profile update
			// The group's key is set to its first outlet's id before the group is put into the
			// intent, so the amount screen receives the keyed group. Mode 0 with isFavorite and
			// isNationalQr set to false opens the plain entry flow.
			outletGroup.key = outletGroup.getFirstItem().id;
			Intent intent = new Intent(this, CashOutAmountActivity.class);
			intent.putExtra("pin", AppSession.getInstance().pin);
			intent.putExtra("mode", 0);
			intent.putExtra("outlet_group", outletGroup);
			intent.putExtra("isFavorite", false);
			intent.putExtra("isNationalQr", false);
			startActivity(intent);
		}
	}

	@Override
	public void onVerifyClicked() {
		Intent intent = new Intent(this, VerificationActivity.class);
		intent.putExtra("pin", AppSession.getInstance().pin);
		// Request code 0 is ignored by onActivityResult, so returning from verification keeps this
		// list open.
		startActivityForResult(intent, 0);
	}

}
