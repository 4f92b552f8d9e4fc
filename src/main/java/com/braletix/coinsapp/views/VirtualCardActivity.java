/*
 * Runs the virtual card screen: a card fragment on top, and below it either a setup fragment or a
 * history fragment, chosen by AppSession's virtualCard.creationState (-1 shows setup, 1 shows
 * history plus the floating card menu, any other value shows only the card container). Grid tiles
 * open the load, bills, game-credit and bitcoin flows, each passing the session PIN.
 * CardFragment's load callback re-applies the same layout choice. Finishing setup and updating
 * history both make the card reload. Background tasks fetch the top-up outlet's disclaimer, reload
 * card status (with a retry dialog when the session is not connected), and load game-credit
 * outlets before opening the outlet list.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletService;
import com.braletix.asia.coinslibrary.outlets.SellUiViewLoader;
import app.ui.BaseActivity;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.segment.analytics.Analytics;

import java.lang.ref.WeakReference;

public class VirtualCardActivity extends BaseActivity
{
	View noCardContainer, cardContainer;
	CardSetupFragment noCardFragment;
	private CardFragment cardFragment;
	private CardHistoryFragment historyFragment;
	private FloatingActionMenu cardMenu;
	/**
	 * Static weak reference to the most recently created instance. onCardLoaded compares against
	 * it so that callbacks reaching an older, replaced instance do nothing, and being weak it does
	 * not by itself keep a destroyed activity reachable.
	 */
	private static WeakReference<BaseActivity> activityRef = null;

	AlertDialog connectionErrorDialog;
	/**
	 * Guards the setup hint so CardStatusLoader schedules it at most once per activity instance.
	 */
	boolean hintShown = false;

    View disclaimerView;
    TextView disclaimerText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_card);
		Analytics.with(this).track("VirtualCardActivity");

		// Set before cardFragment and its listener are created, because onCardLoaded returns early
		// unless this reference points to this instance.
		activityRef = new WeakReference<>(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		SpannableString s = new SpannableString("USD Virtual Card");
		// The span runs from 0 to the full title length, so every character of the title uses the
		// light font.
		s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(s);
		noCardContainer = findViewById(R.id.noVirtualCardContainer);
		cardContainer = findViewById(R.id.activity_virtual_card);

        disclaimerView = findViewById(R.id.disclaimerNotice);
        disclaimerText = (TextView)findViewById(R.id.disclaimerNoticeText);

		// Setup grid handlers
		View loadItem = findViewById(R.id.loadGridItem);
		View billsItem = findViewById(R.id.billsGridItem);
		View gameItem = findViewById(R.id.gameGridItem);
		View buyBtcItem = findViewById(R.id.buyBtcGridItem);

		RippleUtils.applyRipple(loadItem, getResources().getColor(R.color.ripple));
		loadItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The Handler is created on the main thread during the click, so the delayed
				// runnable, and the activity start inside it, also run on the main thread.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Analytics.with(VirtualCardActivity.this).track("Virtual Card_User Clicks Load", null);
						Intent intent = new Intent(VirtualCardActivity.this, JaldeTiaActivity.class);
						// Each tile forwards the PIN held by AppSession under the "pin" extra.
						intent.putExtra("pin", AppSession.getInstance().pin);
						// Load, bills and top-up all use request code 0; the game-credit flow uses
						// 1.
						startActivityForResult(intent, 0);
					}
				}, 100L); // 100L for button delay
			}
		});

		RippleUtils.applyRipple(billsItem, getResources().getColor(R.color.ripple));
		billsItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Analytics.with(VirtualCardActivity.this).track("Virtual Card_User Clicks Bills", null);
						Intent intent = new Intent(VirtualCardActivity.this, BillerTypeActivity.class);
						intent.putExtra("pin", AppSession.getInstance().pin);
						startActivityForResult(intent, 0);
					}
				}, 100L); // 100L for button delay
			}
		});

		RippleUtils.applyRipple(gameItem, getResources().getColor(R.color.ripple));
		gameItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Analytics.with(VirtualCardActivity.this).track("Virtual Card_User Clicks Games", null);
						// Runs PelbeTecLoader on the shared thread pool. It shows a progress
						// dialog and opens the outlet list only if loading succeeds.
						new PelbeTecLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}, 100L); // 100L for button delay
			}
		});


		RippleUtils.applyRipple(buyBtcItem, getResources().getColor(R.color.ripple));
		buyBtcItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Analytics.with(VirtualCardActivity.this).track("Virtual Card_User Clicks Bitcoin", null);
						Intent intent = new Intent(VirtualCardActivity.this, ConvertActivity.class);
						intent.putExtra("pin", AppSession.getInstance().pin);
						// The bitcoin flow is started without a request code, so no result comes
						// back to this activity.
						startActivity(intent);
					}
				}, 100L); // 100L for button delay
			}
		});

		cardMenu = (FloatingActionMenu)findViewById(R.id.cardMenu);
		FloatingActionButton cardDetailsButton = (FloatingActionButton)findViewById(R.id.menuCardDetails);
		FloatingActionButton topUpButton = (FloatingActionButton)findViewById(R.id.menuTopUpCard);

		// Start with the card menu hidden
		FloatingActionMenu menu = cardMenu;
		// Hidden without animation. Only the creationState 1 paths (the card-loaded callback and
		// the initial layout pass) reveal it.
		menu.hideMenu(false);

		topUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                // The check is an exact, case-sensitive match on "BLOCKED" and expects virtualCard
                // and its cardStatus to be set by the time the menu is visible.
                if (AppSession.getInstance().virtualCard.cardStatus.equals("BLOCKED"))
                {
                    Toast.makeText(VirtualCardActivity.this, "You Virtual Card is currently Locked", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent intent = new Intent(VirtualCardActivity.this, VirtualCardTopUpActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    startActivityForResult(intent, 0);
                    // The menu is closed only when top-up actually starts; in the locked case it
                    // stays open.
                    cardMenu.close(true);
                }
			}
		});

		cardDetailsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                if (AppSession.getInstance().virtualCard.cardStatus.equals("BLOCKED"))
                {
                    Toast.makeText(VirtualCardActivity.this, "Your Virtual Card is currently Locked", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    CardDetailsDialogFragment cardDetails = new CardDetailsDialogFragment();
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state has been saved, but such an add is not restored if the activity is
                    // recreated.
                    getSupportFragmentManager().beginTransaction().add(cardDetails, "view").commitAllowingStateLoss();
                }
			}
		});

		cardFragment = new CardFragment();
		cardFragment.cardListener = new CardFragment.CardLoadedListener()
		{
			@Override
			public void onCardLoaded()
			{
				Activity activity = activityRef.get();
				// Drops callbacks when this instance is no longer the latest created one or is
				// finishing, so fragments of a dying screen are not touched.
				if (activity != VirtualCardActivity.this || activity.isFinishing()) return;

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// With -1 (no card) the setup fragment replaces history. With 1 (card exists)
				// history is shown and always reloaded, the menu appears and the disclaimer is
				// fetched. Any other value only flips container visibility and leaves fragment
				// visibility as it was.
				if (AppSession.getInstance().virtualCard.creationState == -1)
				{
					transaction.hide(historyFragment);
					transaction.show(noCardFragment);
					noCardContainer.setVisibility(View.VISIBLE);
					cardContainer.setVisibility(View.GONE);
				}
				else if (AppSession.getInstance().virtualCard.creationState == 1)
				{
					transaction.hide(noCardFragment);
					transaction.show(historyFragment);
					historyFragment.loadHistory();
					cardMenu.showMenu(true);
					cardContainer.setVisibility(View.VISIBLE);
					noCardContainer.setVisibility(View.GONE);

                    // Load the disclaimer notice for the card
                    DisclaimerLoader disclaimerLoader = new DisclaimerLoader();
                    // The card's top-up outlet ID becomes params[0] in
                    // DisclaimerLoader.doInBackground.
                    disclaimerLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppSession.getInstance().virtualCard.topUpPaymentOutlet);
				}
				else
				{
					cardContainer.setVisibility(View.VISIBLE);
					noCardContainer.setVisibility(View.GONE);
				}
				transaction.commitAllowingStateLoss();
			}
		};

		noCardFragment = new CardSetupFragment();
		noCardFragment.setupListener = new CardSetupFragment.CardSetupListener()
		{
			@Override
			public void onCardSetup()
			{
				// Setup completion reloads the card with true, while a history update below uses
				// false.
				cardFragment.reload(true);
			}
		};

		historyFragment = new CardHistoryFragment();
		historyFragment.historyListener = new CardHistoryFragment.HistoryUpdateListener()
		{
			@Override
			public void onHistoryUpdated()
			{
				cardFragment.reload(false);
			}
		};

		// All three fragments are added once. Setup and history share historyFragmentContainer, so
		// which one is visible is controlled with hide and show rather than replace, and setup
		// starts hidden.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.historyFragmentContainer, noCardFragment);
		transaction.add(R.id.historyFragmentContainer, historyFragment);
		transaction.add(R.id.cardFragmentContainer, cardFragment);
		transaction.hide(noCardFragment);
		transaction.commitAllowingStateLoss();

		// Delay load card status then refresh again
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs one second after creation and again one second later. It relies on
				// cardFragment having created its cardView by then, since it is not null-checked.
				cardFragment.cardView.refresh();
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						cardFragment.cardView.refresh();
					}
				}, 1000L);
			}
		}, 1000L);

		// Show or hide containers
		transaction = getSupportFragmentManager().beginTransaction();
		// Starts false so the onResume that follows creation does not start a status load; only a
		// finished CardStatusLoader sets it.
		needsReload = false;

		if (AppSession.getInstance().virtualCard.creationState == -1)
		{
			transaction.hide(historyFragment);
			transaction.show(noCardFragment);
			noCardContainer.setVisibility(View.VISIBLE);
			cardContainer.setVisibility(View.GONE);
		}
		else if (AppSession.getInstance().virtualCard.creationState == 1)
		{
			// The setup fragment needs no hide here because the earlier transaction already hid
			// it.
			transaction.show(historyFragment);
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Shown 300 ms later with animation, after the initial layout pass.
					cardMenu.showMenu(true);
				}
			}, 300L);
			// Unlike onCardLoaded, which always reloads, history is loaded here only if it has not
			// been loaded already.
			if (!historyFragment.historyLoaded)
				historyFragment.loadHistory();
			cardContainer.setVisibility(View.VISIBLE);
			noCardContainer.setVisibility(View.GONE);
		}
		else
		{
			cardContainer.setVisibility(View.VISIBLE);
			noCardContainer.setVisibility(View.GONE);
		}
		transaction.commitAllowingStateLoss();

		TextView useWithPayPalText = (TextView)findViewById(R.id.useWithPaypalText);

		useWithPayPalText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(VirtualCardActivity.this, PaypalInstructionsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				// Slide animations mirror the forward navigation when leaving through the up
				// button.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * True after a status load finishes, so the next resume starts another one; reloadCardData
	 * clears it before each load.
	 */
	private boolean needsReload;

	@Override
	public void onResume()
	{
		super.onResume();
		if (needsReload)
			reloadCardData();
	}

	/**
	 * Fetches an outlet on a worker thread and shows its disclaimer only when the outlet is
	 * non-null and its notice is non-empty; otherwise the disclaimer view is left unchanged.
	 */
	public final class DisclaimerLoader extends AsyncTask<String, Void, Outlet>
    {
        @Override
        protected final Outlet doInBackground(String... params)
        {
            Outlet outlet = OutletService.getOutlet(params[0]);

            return outlet;
        }

        @Override
        protected final void onPostExecute(Outlet outlet)
        {
            if (outlet != null && !TextUtils.isEmpty(outlet.disclaimerNotice))
            {
                disclaimerView.setVisibility(View.VISIBLE);
                // The notice is parsed as HTML, and LinkMovementMethod makes its links respond to
                // taps.
                disclaimerText.setText(Html.fromHtml(outlet.disclaimerNotice));
                disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

	final class CardStatusLoader extends AsyncTask<Void, Integer, Boolean>
	{
		@Override
		protected final Boolean doInBackground(final Void... params)
		{
			// The returned Boolean is not read in onPostExecute, which decides by
			// AppSession.connected instead.
			return AppSession.getInstance().loadVirtualCard(VirtualCardActivity.this);
		}

		@Override
		protected final void onPostExecute(final Boolean result)
		{
			// Set before branching, so a resume reloads whether the load succeeded or showed the
			// error dialog.
			needsReload = true;
			if (AppSession.getInstance().connected)
			{
				final VirtualCardActivity activity = VirtualCardActivity.this;
				CardSetupFragment setupFragment = activity.noCardFragment;
				new StringBuilder("jc").append(setupFragment.cardApplied);
				if (!setupFragment.cardApplied)
				{
					// Loading indicators are hidden only while no card has been applied for.
					setupFragment.loadingView.setVisibility(View.GONE);
					setupFragment.loadingText.setVisibility(View.GONE);
					// Request the card only when the required profile details are present
					if (AppSession.getInstance().isAccountVerified(setupFragment.getActivity())
							&& AppSession.getInstance().isProfileComplete(setupFragment.getActivity())
							&& AppSession.getInstance().getCardholderName(setupFragment.getActivity()) != null
							&& !AppSession.getInstance().getCardholderName(setupFragment.getActivity()).trim().equals("")
							&& !AppSession.getInstance().getCardholderName(setupFragment.getActivity()).equals("null")
							&& AppSession.getInstance().getCardholderAddress(setupFragment.getActivity()) != null
							&& !AppSession.getInstance().getCardholderAddress(setupFragment.getActivity()).trim().equals("")
							&& !AppSession.getInstance().getCardholderAddress(setupFragment.getActivity()).equals("null"))
					{
						// Skips a second request when one is already in progress, for example when
						// reloads overlap.
						if (!setupFragment.requestInProgress)
							setupFragment.requestCard();
					}
					else
					{
						// Any failed check swaps the apply button for the complete-profile button
						// and reveals the requirements block.
						setupFragment.completeProfileButton.setVisibility(View.VISIBLE);
						setupFragment.completeProfileButton.setOnClickListener(setupFragment.completeProfileListener);
						setupFragment.applyButton.setVisibility(View.GONE);
						setupFragment.requirementsTitle.setVisibility(View.VISIBLE);
						setupFragment.requirementsText.setVisibility(View.VISIBLE);
						setupFragment.requirementsIcon.setVisibility(View.VISIBLE);
						setupFragment.requirementsContainer.setVisibility(View.VISIBLE);
					}
				}
				if (!activity.hintShown)
				{
					// Scheduled at most once per instance; hintShown is set right away, not when
					// the hint actually appears.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							activity.noCardFragment.showHint();
						}
					}, 2000L); // 2s delay before showing the hint

					activity.hintShown = true;
				}
			}
			else
			{
				// Retry starts a new status load and closes the dialog. Cancel closes it and
				// finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(VirtualCardActivity.this);
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						reloadCardData();
						connectionErrorDialog.cancel();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						connectionErrorDialog.cancel();
						finish();
					}
				});
				builder.setMessage("Connection Error");
				connectionErrorDialog = builder.create();
				connectionErrorDialog.show();
			}
		}
	}

	/**
	 * Clears needsReload before starting a load; the loader's onPostExecute sets it again when the
	 * load completes.
	 */
	final void reloadCardData()
	{
		needsReload = false;
		new CardStatusLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads game-credit outlets off the main thread behind a progress dialog, then opens
	 * CashOutOutletsActivity or shows an alert.
	 */
	final class PelbeTecLoader extends AsyncTask<Void, Integer, Boolean>
	{
		private SellUiViewLoader sellUiViewLoader;
		private ProgressDialog progressDialog;

		@Override
		protected final Boolean doInBackground(final Void... params)
		{
			// Created in doInBackground and read in onPostExecute. AsyncTask makes fields written
			// in the background step visible to the post step.
			sellUiViewLoader = new SellUiViewLoader();
			AppSession.getInstance();
			// Requests the "game_credits" category for "PH"; the Boolean result chooses the branch
			// in onPostExecute.
			return sellUiViewLoader.loadOutlets(VirtualCardActivity.this, "game_credits", "PH");
		}

		@Override
		protected final void onPostExecute(final Boolean result)
		{
			// The progress dialog is dismissed before either outcome is shown.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result)
			{
				Intent intent = new Intent(VirtualCardActivity.this, CashOutOutletsActivity.class);
				intent.putExtra("pin", AppSession.getInstance().pin);
				intent.putExtra("outletType", "CUSTOM_CATEGORY");
				intent.putExtra("mode", CashOutOutletsActivity.pelbeTecMode);
				// The loader instance travels as an intent extra, so its type must match one of
				// putExtra's Serializable or Parcelable overloads.
				intent.putExtra("sellUiViewLoader", sellUiViewLoader);
				// Request code 1 marks a result coming back from the game-credit flow.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
			else
			{
				MessageBar.make(VirtualCardActivity.this, "Failed to load Game Credits. Please check your internet connection", MessageBar.STYLE_ALERT).show();
			}
		}

		@Override
		protected final void onPreExecute()
		{
			// Shown on the main thread before doInBackground starts, and dismissed in
			// onPostExecute on success or failure.
			progressDialog = ProgressDialog.show(VirtualCardActivity.this, null, "Loading...");
		}
	}
}
