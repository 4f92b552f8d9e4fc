/*
 * Shows the user's saved favorites in one of two row layouts chosen by type ("bills" or
 * "mobile-load"), and drives removing favorites and switching bill reminders on or off. getView
 * binds each Transaction to a cached view holder. In removeMode it also shows close and reminder
 * controls, each tagged with its row index. Taps lead to a confirm dialog or the
 * reminder-frequency screen. A confirmed action sets the target id on a reused request and runs it
 * on the io scheduler, with results on the main thread. It also opens the shared progressDialog,
 * which ToggleResultListener or FavoriteRefreshListener later dismisses. The context must be an
 * Activity for the dialogs and for starting the reminder screen.
 */
package app.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.mobile.core.account.AppSession;
import app.auth.tasks.FavoriteOrderLoader;
import app.config.AppUtils;
import app.model.favorite.Transaction;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.FavoriteReminderFrequencyActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import wallet.util.WalletUtils;

public class FavoriteAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public LinkedList<Transaction> favorites;
	public Context context;
	/**
	 * Formats the next reminder date as full month name and two-digit day, for example "March 05".
	 */
	public DateFormat dateFormat;
	/**
	 * When true, rows show the close icon and, for bills, the reminder controls.
	 */
	public boolean removeMode;
	/**
	 * Notified by ToggleResultListener with the outcome of a remove request; it may stay null.
	 */
	public ResultListener listener;
	/**
	 * Holds the most recently shown confirm dialog, so its button handlers can dismiss it through
	 * this field.
	 */
	public AlertDialog dialog;
	/**
	 * Shared by both confirm flows; a showing one is dismissed before a new one is opened, and the
	 * result listeners dismiss it.
	 */
	public ProgressDialog progressDialog;
	/**
	 * getView inflates a new row only for "bills" or "mobile-load", so type is expected to be one
	 * of these.
	 */
	public String type;
	/**
	 * Single instances that are reused; each confirmation sets the target id on the request and
	 * then executes it.
	 */
	public final FavoriteOrderLoader reminderOffRequest;
	public final app.auth.tasks.DeleteFavoriteSellOrderTask removeRequest;

	public static class FavoriteViewHolder {
		public ImageView icon;
		public TextView label;
		public TextView frequency;
		public TextView reminderText;
		public TextView phoneText;
		public ImageView closeIcon;
		public View reminderSwitchView;
		public TextView changeReminderText;
		public Switch reminderSwitch;
		public TextView remindersLabel;
	}

	public FavoriteAdapter(Context context, String type) {
		inflater = LayoutInflater.from(context);
		favorites = new LinkedList<>();
		this.context = context;
		dateFormat = new SimpleDateFormat("MMMM dd");
		dateFormat.setTimeZone(TimeZone.getDefault());
		removeMode = false;
		this.type = type;
		removeRequest = new app.auth.tasks.DeleteFavoriteSellOrderTask(
				context);
		reminderOffRequest = new FavoriteOrderLoader(context);
	}

	public CompoundButton.OnCheckedChangeListener reminderToggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
			com.segment.analytics.Analytics analyticsTracker = com.segment.analytics.Analytics.with(context);
			analyticsTracker.track("Bill Favorites_User Changes Date", null, null);
			if (isChecked) {
				// The switch's tag holds the row index that getView set on it.
				openReminderFrequency(FavoriteAdapter.this, (int) switchView.getTag());
			} else {
				showReminderOffDialog((int) switchView.getTag());
			}
			// Revert the visual toggle; the actual state follows the server result.
			switchView.setOnCheckedChangeListener(null);
			switchView.setChecked(!isChecked);
			switchView.setOnCheckedChangeListener(reminderToggleListener);
		}
	};

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int index) {
		return favorites.get(index);
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		Transaction favorite = favorites.get(index);
		// The holder is built only when a row is first inflated; recycled rows reuse it from the
		// view tag. A bills holder leaves phoneText null, and a mobile-load holder leaves the
		// reminder fields null, so the branches below touch only the fields their layout filled.
		if (view == null) {
			if (type.equals("bills")) {
				view = inflater.inflate(R.layout.item_favorite_sellorder, null);
				FavoriteViewHolder holder = new FavoriteViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.favoriteIcon);
				holder.label = (TextView) view.findViewById(R.id.labelText);
				holder.frequency = (TextView) view.findViewById(R.id.frequencyText);
				holder.reminderText = (TextView) view.findViewById(R.id.reminderText);
				holder.closeIcon = (ImageView) view.findViewById(R.id.closeIcon);
				holder.changeReminderText = (TextView) view.findViewById(R.id.changeReminderText);
				holder.reminderSwitchView = view.findViewById(R.id.reminderSwitchView);
				holder.reminderSwitch = (Switch) view.findViewById(R.id.reminderSwitch);
				holder.remindersLabel = (TextView) view.findViewById(R.id.remindersLabel);
				view.setTag(holder);
			} else if (type.equals("mobile-load")) {
				view = inflater.inflate(R.layout.item_favorite_sellorder_load, null);
				FavoriteViewHolder holder = new FavoriteViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.favoriteIcon);
				holder.label = (TextView) view.findViewById(R.id.labelText);
				holder.phoneText = (TextView) view.findViewById(R.id.favoritePhone);
				holder.closeIcon = (ImageView) view.findViewById(R.id.closeIcon);
				view.setTag(holder);
			}
		}
		FavoriteViewHolder holder = (FavoriteViewHolder) view.getTag();
		holder.label.setText(favorite.status);
		if (removeMode) {
			holder.closeIcon.setVisibility(View.VISIBLE);
			// The index is stored on the view and read back when clicked, because the listener
			// object is shared by whatever row the view later shows.
			holder.closeIcon.setTag(index);
			holder.closeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onRemoveClicked(FavoriteAdapter.this, (int) view.getTag());
				}
			});

			if (type.equalsIgnoreCase("bills")) {
				holder.changeReminderText.setVisibility(View.VISIBLE);
				holder.reminderSwitchView.setVisibility(View.VISIBLE);
				holder.reminderSwitch.setVisibility(View.VISIBLE);
				holder.remindersLabel.setVisibility(View.VISIBLE);
				holder.changeReminderText.setTag(index);
				holder.changeReminderText
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								openReminderFrequency(FavoriteAdapter.this, (int) view
										.getTag());
							}
						});
				holder.reminderSwitch.setTag(index);
				holder.reminderSwitch.setOnCheckedChangeListener(reminderToggleListener);
			}
		} else {
			holder.closeIcon.setVisibility(View.INVISIBLE);
			holder.closeIcon.setOnClickListener(null);
			if (type.equalsIgnoreCase("bills")) {
				holder.changeReminderText.setVisibility(View.GONE);
				holder.reminderSwitchView.setVisibility(View.GONE);
				holder.reminderSwitch
						.setVisibility(View.GONE);
				holder.remindersLabel.setVisibility(View.GONE);
			}
		}

		if (type.equalsIgnoreCase("bills")) {
			holder.reminderText.setVisibility(View.VISIBLE);
			// Detached before setChecked below, so binding a row does not start the reminder flow;
			// it is attached again once the state is set.
			holder.reminderSwitch.setOnCheckedChangeListener(null);

			// A reference of "never" marks a favorite with no reminder; any other value is shown
			// as the frequency, and the switch is set on.
			if (!favorite.reference.equals("never")) {
				holder.frequency.setVisibility(View.VISIBLE);
				holder.reminderText.setVisibility(View.VISIBLE);
				holder.frequency.setText(favorite.reference);
				try {
					// The note is parsed as an ISO date for the next reminder; if parsing fails,
					// only the reminder text is hidden.
					Date reminderDate = WalletUtils
							.parseIsoDate(favorite.note);
					holder.reminderText.setText("Next reminder: "
							+ dateFormat.format(reminderDate));
				} catch (Exception e) {
					holder.reminderText.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
				if(removeMode) {
					holder.changeReminderText.setVisibility(View.VISIBLE);
				}else {
					holder.changeReminderText.setVisibility(View.GONE);
				}
				holder.reminderSwitch.setChecked(true);
			} else {
				holder.frequency.setVisibility(View.INVISIBLE);
				holder.changeReminderText.setVisibility(View.GONE);
				if (removeMode) {
					holder.reminderText.setVisibility(View.GONE);
				} else {
					holder.reminderText.setText(context
							.getString(R.string.fav_no_reminder));
				}
				holder.reminderSwitch.setChecked(false);
			}
			holder.reminderSwitch.setOnCheckedChangeListener(reminderToggleListener);

			String categoryId = favorite.counterparty.categoryId;
			int placeholderId = R.drawable.icon_favorite_star;
			// The first matching substring wins, in this order; for example, an id containing both
			// "telecom" and "broadband" gets the telecom icon. An id matching none keeps the star.
			if (categoryId.contains("credit_card")) {
				placeholderId = R.drawable.icon_credit_card;
			} else if (categoryId.contains("school")) {
				placeholderId = R.drawable.icon_tuition;
			} else if (categoryId.contains("sss")) {
				placeholderId = R.drawable.icon_sss;
			} else if (categoryId.contains("telecom")) {
				placeholderId = R.drawable.icon_telecom;
			} else if (categoryId.contains("cable")) {
				placeholderId = R.drawable.icon_cable;
			} else if (categoryId.contains("utilities")) {
				placeholderId = R.drawable.icon_utilities;
			} else if (categoryId.contains("insurance")) {
				placeholderId = R.drawable.icon_shield;
			} else if (categoryId.contains("health")) {
				placeholderId = R.drawable.icon_health;
			} else if (categoryId.contains("broadband")) {
				placeholderId = R.drawable.icon_broadband;
			} else if (categoryId.contains("bayad_center")) {
				placeholderId = R.drawable.bayad_center_small;
			} else if (categoryId.contains("exchange")) {
				placeholderId = R.drawable.icon_bills_exchange;
			} else if (categoryId.contains("government")) {
				placeholderId = R.drawable.icon_government;
			} else if (categoryId.contains("home_credit")) {
				placeholderId = R.drawable.icon_home_credit;
			} else if (categoryId.contains("merchant")) {
				placeholderId = R.drawable.icon_merchants;
			}

			// The chosen drawable is passed as the placeholder for the logo loaded from the
			// counterparty's logoUrl.
			WalletUtils.getSessionComponent(holder.icon.getContext()).load(favorite.counterparty.logoUrl).placeholder(placeholderId).into(holder.icon);

		} else if (type.equalsIgnoreCase("mobile-load")) {
			// The number comes from the counterparty field named "phone_number_load".
			String phoneNumber = favorite.counterparty.getFieldValue("phone_number_load");
			holder.phoneText.setText(phoneNumber);


			String outletId = favorite.counterparty.id;
			// Known telco outlet ids use bundled logos. Other outlets use a logo looked up by
			// providerRegion, when one is present.
			if (outletId.equals("load-globe")) {
					holder.icon.setImageResource(R.drawable.logo_telco_globe);
			}else if (outletId.equals("load-smart")) {
				holder.icon.setImageResource(R.drawable.logo_telco_smart);
			}else if (outletId.equals("load-suncell")) {
				holder.icon.setImageResource(R.drawable.logo_telco_sun);
			}else if (favorite.counterparty != null
					&& favorite.counterparty.providerRegion != null) {
				holder.icon.setImageResource(AppUtils
						.getLogoResource(favorite.counterparty.providerRegion));

			}
		}
		return view;
	}

	public static void onRemoveClicked(FavoriteAdapter adapter, int index) {
		adapter.showRemoveDialog(index);
	}

	/**
	 * The favorite, the session PIN and mode 2 are passed along; the result returns to the hosting
	 * Activity under request code 2, with a slide-in transition.
	 */
	public static void openReminderFrequency(FavoriteAdapter adapter, int index) {
		com.segment.analytics.Analytics analyticsTracker = com.segment.analytics.Analytics.with(adapter.context);
		analyticsTracker.track("Bill Favorites_User Changes Date", null, null);
		Intent intent = new Intent(adapter.context,
				FavoriteReminderFrequencyActivity.class);
		intent.putExtra("favoriteSellOrder", adapter.favorites.get(index));
		intent.putExtra("pin", AppSession.getInstance().pin);
		intent.putExtra("mode", 2);
		((Activity) adapter.context)
				.startActivityForResult(intent, 2);
		((Activity) adapter.context).overridePendingTransition(
				R.animator.slide_in_right, R.animator.slide_out_left);
	}

	/**
	 * index is captured when the dialog is built, and the same index is used when Yes is tapped.
	 * On success, ToggleResultListener reports the result to listener.
	 */
	public final void showRemoveDialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setPositiveButton("Yes, I'm sure",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = index;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The new progress dialog is stored in the shared field, so the result
						// listener dismisses this one.
						progressDialog = ProgressDialog.show(context, null,
								"Loading...");
						
						removeRequest.sellOrderId = favorites
								.get(position).id;
						removeRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ToggleResultListener(FavoriteAdapter.this));
						FavoriteAdapter.this.dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FavoriteAdapter.this.dialog.dismiss();
			}
		});

		builder.setMessage("Are you sure you want to remove "
				+ favorites.get(index).status + " from your favorites?");
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same flow as removal, but FavoriteRefreshListener receives the position so it can replace
	 * that row with the transaction the server returns.
	 */
	public final void showReminderOffDialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setPositiveButton("Yes, I'm sure",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = index;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						progressDialog = ProgressDialog.show(context, null,
								"Loading...");

						reminderOffRequest.orderId = favorites.get(position).id;
						reminderOffRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new FavoriteRefreshListener(FavoriteAdapter.this, position));
						FavoriteAdapter.this.dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FavoriteAdapter.this.dialog.dismiss();
			}
		});

		builder.setMessage("Are you sure you want to turn off reminders for "
				+ favorites.get(index).status + "?");
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Receives true or false for a remove request; ToggleResultListener reports an error as false.
	 */
	public interface ResultListener {
		void onResult(boolean success);
	}

}
