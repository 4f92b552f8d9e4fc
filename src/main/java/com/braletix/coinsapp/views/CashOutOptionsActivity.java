/*
 * Shows the cash-out choices: a two-column grid of featured outlets ending in a payment-profile
 * tile, then one row per outlet type, sorted by name, each showing a delivery estimate. onCreate
 * starts OutletListLoader. When it succeeds it builds the grid, prepares the featured-outlet
 * estimate task without running it, records the featured ids and starts OutletTypeLoader.
 * OutletTypeLoader pages through the outlet types, builds the type rows and then runs both
 * estimate loaders. One progress dialog spans both list loads. Every tap goes through
 * OutletSelectionRunnable, which routes to email verification, an upgrade-limits dialog, identity
 * verification, an outlet list or the amount screen.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.PaymentProfileManager;
import com.braletix.asia.coinslibrary.outlets.DeliveryEstimate;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletManager;
import com.braletix.asia.coinslibrary.outlets.OutletTypeInfo;
import app.ui.BaseActivity;
import app.limits.dialog.UpgradeLimitsDialog;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.segment.analytics.Analytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CashOutOptionsActivity extends BaseActivity {
	/**
	 * Read from the "mode" intent extra with a default of 0. A value of 1 switches the title and
	 * header to the send strings. It is passed on to every cash-out screen opened from here.
	 */
	private int mode;
	/**
	 * Featured outlet tiles, created in OutletListLoader.onPostExecute and matched by outlet id in
	 * OutletEstimateLoader. The field stays null until the featured list has loaded.
	 */
	private LinkedList<OutletItemView>   outletViews;
	/**
	 * Type rows created in OutletTypeLoader.onPostExecute. OutletTypeEstimateLoader looks rows up
	 * here by typeCode.
	 */
	private LinkedList<CashInOptionView> outletTypeViews;

	private LinearLayout cashOutContainer;
	private LinearLayout featuredOutletsContainer;
	/**
	 * Inflated once in onCreate and placed as the last tile of the featured grid, either beside
	 * the final outlet or in a row of its own.
	 */
	private View         featuredProfileView;
	private TextView     preferredLabel;
	private TextView     additionalLabel;

	/**
	 * Shared by two tasks: OutletListLoader shows it, and OutletTypeLoader dismisses it, or the
	 * list loader does on failure. onDestroy also dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Ids of the featured outlets, filled before OutletTypeLoader starts. The type loader reads
	 * them to hide any type whose single outlet is already in the grid.
	 */
	private ArrayList<Object> outletIds;

	/**
	 * Created when the featured list is ready but only executed after the type rows exist, so both
	 * estimate requests go out together.
	 */
	private OutletEstimateLoader estimateTask;

	private void dismissProgressDialog() {
		// Dismissing is skipped when no dialog was ever shown or it is no longer showing.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cash_out_options);
		Analytics.with(CashOutOptionsActivity.this).track("CashOutOptionsActivity");// analytics
		mode = this.getIntent().getIntExtra("mode", 0);

		String title = this.getResources().getString(R.string.cashout_options_instruction);
		String cashOut = this.getResources().getString(R.string.cashout_options_header);
		if (mode == 1) {
			title = this.getResources().getString(R.string.cashout_options_title_send);
			cashOut = this.getResources().getString(R.string.cashout_options_header_send);
		}

		ActionBar actionBar = getSupportActionBar();
		// The home arrow is handled in onOptionsItemSelected, which simply finishes this screen.
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Set A Fancy Font
		SpannableString s = new SpannableString(title);
		// The font span covers the whole title, from 0 to its length.
		s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(s);

		cashOutContainer     = (LinearLayout) this.findViewById(R.id.cashOutContainer);
		featuredOutletsContainer = (LinearLayout) findViewById(R.id.featuredOutletsContainer);
		preferredLabel = (TextView)findViewById(R.id.preferred_options_label);
		additionalLabel = (TextView) findViewById(R.id.additional_options_label);

		//for preferred outlets
		featuredProfileView = LayoutInflater.from(this).inflate(R.layout.featured_payment_profile, null);
		View ppv = featuredProfileView.findViewById(R.id.container);
		RippleUtils.applyRipple(ppv, ContextCompat.getColor(this, R.color.ripple));
		ppv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a fresh PaymentProfilesLoader, because an AsyncTask instance can
				// run only once.
				new PaymentProfilesLoader().execute();
			}
		});

		// From Honeycomb on, executeOnExecutor with the thread pool keeps this load from waiting
		// behind other tasks on the default serial executor. The argument 0 is ignored by
		// doInBackground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new OutletListLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		} else
			new OutletListLoader().execute();

		TextView cashOutHeader = (TextView) this.findViewById(R.id.cashOutHeader);
		cashOutHeader.setText(cashOut);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				handled = true;
				break;
		}

		if (!handled) handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Request code 1 is used for the outlet list and the amount screen. A RESULT_OK from
			// either closes this screen too. Request code 0, used by the verification and profile
			// screens, is ignored, so the user returns here.
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					this.finish();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before super.onDestroy so that a dialog still showing
		// is not left attached to a destroyed window.
		this.dismissProgressDialog();
		super.onDestroy();
	}

	// opens the tapped outlet type or outlet
	final class OutletSelectionRunnable implements Runnable {
		/**
		 * Only one of outletType and outlet is set, depending on which constructor was used. run
		 * checks the type first.
		 */
		private String outletType;
		private Outlet outlet;

		public OutletSelectionRunnable(String outletType) {
			this.outletType = outletType;
		}

		public OutletSelectionRunnable(Outlet outlet) {
			this.outlet = outlet;
		}

		@Override
		public final void run() {
			// Type path. A type with exactly one outlet opens that outlet directly. Otherwise a
			// tier 1 user gets the upgrade dialog, and anyone else gets the outlet list. Example:
			// a type with 3 outlets and a level 2 user opens CashOutOutletsActivity with request
			// code 1.
			if (!TextUtils.isEmpty(outletType)) {
				// The type came from the keys of outletsByType, so the lookup finds a list.
				if (OutletManager.outletsByType.get(outletType).size() == 1) {
					openOutlet(OutletManager.outletsByType.get(outletType).getFirst());
				} else if (AppSession.getInstance().getVerificationLevel(CashOutOptionsActivity.this) == 1) { // Tier 1 users
					UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstanceDefault();
					// commitAllowingStateLoss lets the fragment be added even when the activity
					// state has already been saved, because this runs 100 ms after the tap.
					getSupportFragmentManager().beginTransaction().add(fragment, "upgrade-limits-fragment").commitAllowingStateLoss();
				} else {
					Intent intent = new Intent(CashOutOptionsActivity.this, CashOutOutletsActivity.class);
					intent.putExtra("pin", AppSession.getInstance().pin);
					intent.putExtra("outletType", outletType);
					intent.putExtra("mode", mode);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			} else if (outlet != null)
				openOutlet(outlet);
		}

		/**
		 * Both dialog branches store their dialog here, and the button handlers cancel through
		 * this field, so it must be assigned before show.
		 */
		private AlertDialog verificationDialog = null;

		private void openOutlet(Outlet o) {
			// Email counts as missing when the stored value is null, the literal text "null", or
			// blank after trimming.
			if (o.isEmailRequired && (AppSession.getInstance().getStoredEmail(CashOutOptionsActivity.this) == null || AppSession.getInstance().getStoredEmail(CashOutOptionsActivity.this).equalsIgnoreCase("null") || AppSession.getInstance().getStoredEmail(CashOutOptionsActivity.this).trim().isEmpty())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CashOutOptionsActivity.this);
				builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						verificationDialog.cancel();
						Intent intent = new Intent(CashOutOptionsActivity.this, VerifyEmailActivity.class);
						intent.putExtra("pin", AppSession.getInstance().pin);
						// Request code 0 is ignored by onActivityResult, so after verifying the
						// user lands back here and taps again.
						startActivityForResult(intent, 0);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						verificationDialog.cancel();
					}
				});
				builder.setMessage(CashOutOptionsActivity.this.getResources().getString(R.string.email_verification_requred));
				verificationDialog = builder.create();
				verificationDialog.show();
			} else if (AppSession.getInstance().getVerificationLevel(CashOutOptionsActivity.this) == 1) { // Tier 1 users
				UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstanceDefault();
				getSupportFragmentManager().beginTransaction().add(fragment, "upgrade-limits-fragment").commitAllowingStateLoss();
			} else if (o.verificationLevel > AppSession.getInstance().getVerificationLevel(CashOutOptionsActivity.this)) {
				// no dialog for outlets requiring level 1 or lower
				if(o.verificationLevel<=1)
					return;

				// This dialog is reached only when the outlet needs a higher level than the user
				// has and that level is at least 2. Example: a level 2 user and a level 3 outlet
				// show this dialog. A level 0 user tapping a level 1 outlet gets no response at
				// all.
				AlertDialog.Builder builder = new AlertDialog.Builder(CashOutOptionsActivity.this);
				builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						verificationDialog.cancel();
						Intent intent = new Intent(CashOutOptionsActivity.this, VerificationActivity.class);
						intent.putExtra("pin", AppSession.getInstance().pin);
						startActivityForResult(intent, 0);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						verificationDialog.cancel();
					}
				});
				builder.setMessage(CashOutOptionsActivity.this.getResources().getString(R.string.verification_required));
				verificationDialog = builder.create();
				verificationDialog.show();
			} else {
				// All checks passed: the amount screen receives the outlet itself as an extra.
				// Request code 1 lets a completed cash-out close this screen.
				Intent intent = new Intent(CashOutOptionsActivity.this, CashOutAmountActivity.class);
				intent.putExtra("pin", AppSession.getInstance().pin);
				intent.putExtra("outlet", o);
				intent.putExtra("mode", mode);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		}

	}

	// task to load featured outlets
	final class OutletListLoader extends AsyncTask {

		@Override
		protected void onPreExecute() {
			// This dialog stays up until OutletTypeLoader finishes, or until this loader fails.
			progressDialog = ProgressDialog.show(CashOutOptionsActivity.this, null, "Getting your cash out options ready...");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			Context context = getApplicationContext();
			AppSession.getInstance();
			// Returns a Boolean, which onPostExecute unboxes. The outlets themselves are read
			// afterwards from OutletManager.featuredOutlets.
			return OutletManager.loadFeaturedOutlets(context, "PH");
		}

		@Override
		protected void onPostExecute(Object o) {
			Boolean loaded = (Boolean) o;
			// On failure, OutletTypeLoader is never started, so the screen stays empty apart from
			// the headers.
			if (!loaded) {
				dismissProgressDialog();
				MessageBar.make(CashOutOptionsActivity.this, "Connection Error", MessageBar.DEFAULT_STYLE).show();
				return;
			}

			LinkedList<Outlet> featuredOutlets = OutletManager.featuredOutlets;
			View.OnClickListener listener;
			// Despite its name, this is the number of tiles per row: colCtr wraps back to 0 after
			// two tiles.
			int rows = 2;

			// outlet items
			LinearLayout rowLayout = null;
			// A zero width with weight 1 makes the tiles in a row share its width equally. This
			// one params object is reused for every tile.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			int colCtr = 0;
			preferredLabel.setVisibility(View.VISIBLE);
			outletViews = new LinkedList<OutletItemView>();

			for (int i = 0; i < featuredOutlets.size(); i++) {
				// Example with 5 outlets: indices 0, 2 and 4 start new rows, giving rows of 2, 2
				// and 1 tiles.
				if (colCtr == rows) {
					colCtr = 0;
				}
				final Outlet outlet = featuredOutlets.get(i);
				OutletItemView v = new OutletItemView(CashOutOptionsActivity.this, OutletItemView.TYPE_CASH_OUT);
				v.setOutlet(outlet);
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.with(CashOutOptionsActivity.this).track("CashOut click " + outlet.name, null);// analytics
						OutletSelectionRunnable runnable = new OutletSelectionRunnable(outlet);
						// The runnable runs on the main thread 100 ms after the click rather than
						// inside the click handler.
						new Handler().postDelayed(runnable, 100);
					}
				};
				v.setOnClickListener(listener);
				outletViews.add(v);

				// add row container
				if (colCtr == 0) {
					// A new row starts whenever colCtr is 0. The row is added to the container
					// before it receives tiles.
					rowLayout = new LinearLayout(CashOutOptionsActivity.this);
					rowLayout.setDividerDrawable(ContextCompat.getDrawable(CashOutOptionsActivity.this, R.drawable.spacer_small));
					rowLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					featuredOutletsContainer.addView(rowLayout);
				}

				rowLayout.addView(v, p);
				colCtr++;
			}

			//add preferred payment profiles
			if ((featuredOutlets.size() % 2) == 0 || rowLayout == null) {
				LinearLayout row = new LinearLayout(CashOutOptionsActivity.this);
				featuredOutletsContainer.addView(row);
				row.addView(featuredProfileView, p);
				row.addView(new View(CashOutOptionsActivity.this), p);// fill second col

			} else
				rowLayout.addView(featuredProfileView, p);


			// Joins the ids with commas and drops the trailing comma. For example, ids a and b
			// give "a,b", and an empty list gives "".
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < featuredOutlets.size(); i++) {
				list.append(featuredOutlets.get(i).id);
				list.append(",");
			}
			String items = (list.length() > 0) ? list.substring(0, list.length() - 1) : "";

			// Only constructed here. OutletTypeLoader executes it once the type rows are built.
			estimateTask = new OutletEstimateLoader(items);

			outletIds = new ArrayList<Object>();
			for (int i = 0; i < featuredOutlets.size(); i++) {
				Outlet outlet = featuredOutlets.get(i);
				outletIds.add(outlet.id);
			}

			// Type loading starts only after the featured list succeeded and outletIds is filled.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new OutletTypeLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			} else
				new OutletTypeLoader().execute();
		}
	}

	// task to load outlet types, page by page
	final class OutletTypeLoader extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			boolean success = true;
			int page = 1;
			while (page != 0 && success) {
				Context context = getApplicationContext();
				AppSession.getInstance();
				success = OutletManager.loadOutletTypes(context, "PH", page);
				page = OutletManager.nextPage;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Object o) {
			Boolean success = (Boolean) o;
			// Dismissed whether or not loading succeeded, since this ends the load that
			// OutletListLoader began.
			dismissProgressDialog();
			if (success) {
				HashMap<String, LinkedList<Outlet>> outletMap = OutletManager.outletsByType;
				// Rows follow the alphabetical order of the type names.
				List<String> types = new ArrayList<String>(outletMap.keySet());
				Collections.sort(types);
				additionalLabel.setVisibility(View.VISIBLE);
				outletTypeViews = new LinkedList<CashInOptionView>();
				StringBuilder list = new StringBuilder();

				// The icon is picked by type name. Most checks are exact and ignore case, but
				// "ATM", "GCash" and "Coins Cash Card" are case-sensitive substring tests, checked
				// in order. Anything unmatched uses the cash pickup icon.
				int id;
				for (String type : types) {
					// getting the icon for the type
					if (type.equalsIgnoreCase("Bank"))
						id = R.drawable.icon_bank;
					else if (type.equalsIgnoreCase("Door-to-Door Delivery"))
						id = R.drawable.icon_delivery;
					else if (type.contains("ATM"))
						id = R.drawable.icon_cashout_atm;
					else if (type.equalsIgnoreCase("Cash Card"))
						id = R.drawable.icon_cashcard;
					else if (type.equalsIgnoreCase("Cash Pickup"))
						id = R.drawable.icon_cash_pickup;
					else if (type.equalsIgnoreCase("Mobile money"))
						id = R.drawable.icon_mobile_money;
					else if (type.equalsIgnoreCase("Pharmacy"))
						id = R.drawable.icon_pharmacy;
					else if (type.contains("GCash"))
						id = R.drawable.icon_cashin_cashcard;
					else if (type.contains("Coins Cash Card"))
						id = R.drawable.icon_coins_cash_card;
					else
						id = R.drawable.icon_cash_pickup;

					//if the type has only one outlet and it is already a preferred outlet
					//no need to display type
					LinkedList<Outlet> items = outletMap.get(type);
					// A type is hidden when it holds exactly one outlet that is already featured.
					// For example, a type whose only outlet sits in the grid gets no row.
					boolean hasPreferred = items != null && items.size() == 1 && outletIds.contains(items.get(0).id);
					if (!hasPreferred) {
						// The label, description and code for the row come from
						// OutletManager.outletTypes, keyed by the same type name.
						OutletTypeInfo e = OutletManager.outletTypes.get(type);
						CashInOptionView v = new CashInOptionView(CashOutOptionsActivity.this, id, type, e.label, e.description);
						v.typeCode = e.code;
						v.setType(type);
						cashOutContainer.addView(v.rootView);
						// The handler reads the type from the clicked view's tag rather than
						// capturing the loop variable.
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Analytics.with(CashOutOptionsActivity.this).track("CashOut click " + (String) v.getTag(), null);// analytics
								OutletSelectionRunnable runnable = new OutletSelectionRunnable((String) v.getTag());
								new Handler().postDelayed(runnable, 100);
							}
						};
						v.setOnClickListener(listener);
						outletTypeViews.add(v);
						// Estimate ids are "outlet_type_" plus the code. OutletTypeEstimateLoader
						// strips that prefix to find the row again.
						list.append("outlet_type_" + e.code);
						list.append(",");
					}

				}
				String items = (list.length() > 0) ? list.substring(0, list.length() - 1) : "";

				// The featured-outlet estimates start only now, alongside the type estimates.
				if (estimateTask != null)
					estimateTask.execute();
				new OutletTypeEstimateLoader(items).execute();

			} else {
				// No retry dialog is shown once the activity is finishing.
				if (isFinishing()) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(CashOutOptionsActivity.this);
				// Retry starts a new OutletTypeLoader; the progress dialog is not shown again for
				// it.
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new OutletTypeLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
						} else
							new OutletTypeLoader().execute();
						retryDialog.cancel();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						retryDialog.cancel();
						// Cancel closes this screen, since no options could be loaded.
						finish();
					}
				});
				builder.setMessage("An error occurred while loading available cash-out options.");
				retryDialog = builder.create();
				retryDialog.show();
			}
		}
	}

	/**
	 * Referenced by the retry dialog's button handlers and assigned before the dialog is shown.
	 */
	AlertDialog retryDialog;

	// task to load payment profiles
	final class PaymentProfilesLoader extends AsyncTask {
		/**
		 * This loader has its own dialog, kept separate from the shared progressDialog.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(CashOutOptionsActivity.this, null, "Loading payment profiles...");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return PaymentProfileManager.loadProfiles();
		}

		@Override
		protected void onPostExecute(Object o) {
			Boolean loaded = (Boolean) o;
			if (dialog != null)
				dialog.dismiss();
			if (loaded) {
				// When there are no profiles, only a message is shown. Otherwise the outlet list
				// opens with the pseudo type "ANDROID_PROFILES_CATEGORY" and request code 0, so
				// finishing there does not close this screen.
				if (PaymentProfileManager.profiles.size() == 0) {
					MessageBar.make(CashOutOptionsActivity.this, "You have no payment profiles available", MessageBar.DEFAULT_STYLE).show();
				} else {
					Intent intent = new Intent(CashOutOptionsActivity.this, CashOutOutletsActivity.class);
					intent.putExtra("pin", AppSession.getInstance().pin);
					intent.putExtra("outletType", "ANDROID_PROFILES_CATEGORY");
					intent.putExtra("mode", mode);
					startActivityForResult(intent, 0);
				}
			} else {
				MessageBar.make(CashOutOptionsActivity.this, "Connection Error", MessageBar.DEFAULT_STYLE).show();
			}
		}
	}

	// task to load delivery estimates for outlet types
	final class OutletTypeEstimateLoader extends AsyncTask {
		private String outletTypes;

		public OutletTypeEstimateLoader(String outletTypes) {
			this.outletTypes = outletTypes;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Returns null when there are no type codes, for example when every type was hidden;
			// onPostExecute then does nothing.
			return !TextUtils.isEmpty(outletTypes) ? OutletManager.loadEstimates(this.outletTypes) : null;
		}

		@Override
		protected void onPostExecute(Object o) {
			LinkedList<DeliveryEstimate> result = (LinkedList<DeliveryEstimate>) o;
			// Results are dropped if the activity is finishing.
			if (CashOutOptionsActivity.this == null || isFinishing()) return;
			if (result != null) {
				for (DeliveryEstimate e : result) {
					// strip the "outlet_type_" prefix
					String code = e.id.substring(12);
					if (!TextUtils.isEmpty(code) && outletTypeViews != null) {
						for (CashInOptionView view : outletTypeViews) {
							// Every row with a matching code is updated, not just the first.
							if (view.typeCode.equals(code)) {
								Date date = e.date;
								// A missing date hides the estimate line for that row.
								if (date != null) {
									view.estimateView.setVisibility(View.VISIBLE);
									TextView vi = view.estimateView;
									// building spannable string
									int greenColor = ContextCompat.getColor(view.context, R.color.estimate_delivery);
									ForegroundColorSpan green = new ForegroundColorSpan(greenColor);
									SpannableStringBuilder style = new SpannableStringBuilder();

									if (date != null && !TextUtils.isEmpty(view.typeCode)) {
										String typeCode = view.typeCode;
										// Type codes in this list get the pickup label; all others
										// get the delivered label.
										List<String> OVER_THE_COUNTER_LIST = Arrays.asList(new String[]{"moneygram_pickup", "sendah_remit"});
										// if over the counter
										String byLabel = OVER_THE_COUNTER_LIST.contains(typeCode) ? view.context.getString(R.string.cashout_success_pickup_by) : view.context.getString(R.string.cashout_success_delivered_by);

										// 1st part = pickup by / delivered by
										SpannableString  string            = new SpannableString(byLabel);
										int              color             = ContextCompat.getColor(view.context, R.color.outlet_secondary);
										ForegroundColorSpan becomeFontColor = new ForegroundColorSpan(color);
										string.setSpan(becomeFontColor, 0, string.length(), 0);
										style.append(string);
										style.append(" ");

										// 2nd part = estimated day and time
										String estimate = ContactValidator.formatRelativeDay(view.context, date) + " at " + new SimpleDateFormat("h:mma").format(date);
										SpannableString timea = new SpannableString(estimate);
										timea.setSpan(green, 0, timea.length(), 0);
										timea.setSpan(view.timeSpan, 0, timea.length(), 0);

										style.append(timea);

									}
									vi.setText(style);

								} else {
									view.estimateView.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		}
	}

	// task to load delivery estimates for featured outlets
	final class OutletEstimateLoader extends AsyncTask {
		private String outlets;

		public OutletEstimateLoader(String outlets) {
			this.outlets = outlets;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Given the comma-joined featured ids; returns null when the list is empty.
			return !TextUtils.isEmpty(this.outlets) ? OutletManager.loadEstimates(this.outlets) : null;
		}

		@Override
		protected void onPostExecute(Object o) {
			LinkedList<DeliveryEstimate> result = (LinkedList<DeliveryEstimate>) o;
			if (CashOutOptionsActivity.this == null || isFinishing()) return;
			if (result != null) {
				for (DeliveryEstimate e : result) {
					String id = e.id;
					// Featured estimates are matched by plain outlet id, with no prefix to strip.
					if (!TextUtils.isEmpty(id) && outletViews != null) {
						for (OutletItemView view : outletViews) {
							if (view.getOutletId().equals(id))
								view.setEstimate(e.date);
						}
					}
				}
			}
		}
	}
}
