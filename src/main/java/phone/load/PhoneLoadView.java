/*
 * Builds the receipt screen for a phone load order from an Order history item. getTitle chooses a
 * string resource by display status and fills it with the amount from formatAmount and the phone
 * number read from the outlet field "phone_number_load". Refunds pass the currency in place of the
 * phone number. Both bindReferenceDetails and bindDetails bind the reference and order number, and
 * bindDetails then appends four fixed rows. Only when showHeader is true does it load the logo,
 * set the header text from getTitle and hide the copy buttons.
 */
package phone.load;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.account.HistoryItem;
import app.account.Order;
import app.config.AppUtils;
import app.receipt.ReceiptView;

import wallet.util.WalletUtils;

import app.util.StringUtil;

import fingerprint.cookie.ErrorLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

public class PhoneLoadView extends ReceiptView {

	public PhoneLoadView(LayoutInflater layoutInflater, View fragView) {
		super(layoutInflater, fragView);
	}

	@Override
	public String getTitle(HistoryItem model) {
		Order order = (Order) model;
		String phoneNumber = order.outlet.getFieldValue("phone_number_load");
		String displayStatus = order.getDisplayStatus();
		// Matching ignores case, and any other status, such as a pending one, uses the pending
		// header. A null display status would throw here.
		if (displayStatus.equalsIgnoreCase("Pay-out sent")) {
			return getContext().getString(R.string.jaldetia_success_header, formatAmount(order), phoneNumber);

		} else if (displayStatus.equalsIgnoreCase("Order expired")) {
			return getContext().getString(R.string.jaldetia_failed_header);

		} else if (displayStatus.equalsIgnoreCase("Refunded")) {
			// The refunded header gets the formatted amount and order.currency. With php the
			// amount already carries the peso sign, and the currency code is passed as well.
			return getContext().getString(R.string.jaldetia_refunded_header, formatAmount(order), order.currency);

		} else {
			return getContext().getString(R.string.jaldetia_pending_header, formatAmount(order), phoneNumber);
		}
	}

	@Override
	public void bindReferenceDetails(HistoryItem model) {
		Order order = (Order) model;
		String reference = order.getSettlementReference();
		TextView referenceNotes = (TextView) findView(R.id.transactionReferenceNotes);
		RelativeLayout referenceDetails = (RelativeLayout) findView(R.id.transactionReferenceDetails);
		TextView txtReference = (TextView) findView(R.id.transactionReferenceText);
		// An empty reference and the literal text "null" both hide the notes line and the
		// reference row.
		if (TextUtils.isEmpty(reference) || reference.equals("null")) {
			referenceNotes.setVisibility(View.GONE);
			referenceDetails.setVisibility(View.GONE);
		} else {
			referenceNotes.setVisibility(View.VISIBLE);
            referenceNotes.setText(getContext().getString(R.string.transaction_detail_reference_no_notes, order.outlet.name));

            referenceDetails.setVisibility(View.VISIBLE);
			txtReference.setText(reference);
		}

		RelativeLayout orderDetails = (RelativeLayout) findView(R.id.orderDetails);
		TextView txtOrder = (TextView) findView(R.id.orderNumberText);
		String orderNumber = order.orderId;
		// The order-number row is hidden when orderId is empty or the text "null". Otherwise only
		// its text is set, as "#" before the AppUtils.formatOrderId result.
		if (TextUtils.isEmpty(orderNumber) || orderNumber.equals("null")) {
			orderDetails.setVisibility(View.GONE);
		} else {
			txtOrder.setText(StringUtil.join("#").append(AppUtils.formatOrderId(orderNumber)).toString());
		}
	}

	/**
	 * currencyAmount is parsed as a BigDecimal, which throws on null or non-numeric text, and is
	 * rounded half-up to two places. The pattern then groups thousands and drops trailing zero
	 * decimals, so "2500.00" in php becomes the peso sign followed by "2,500". Other currencies
	 * put the code after the amount and a space.
	 */
	public final String formatAmount(HistoryItem model) {
		Order order = (Order) model;
		BigDecimal decimal = new BigDecimal(order.currencyAmount);
        String amount = new DecimalFormat("#,###,###.##").format(decimal.setScale(2, RoundingMode.HALF_UP));
        String currency = order.currency;
		if (currency.equalsIgnoreCase("php")) {
			return StringUtil.join("\u20b1", amount);
		} else {
			return StringUtil.join(amount, " ", currency);
		}
	}

	@Override
	public void bindDetails(HistoryItem model, boolean showHeader) {
		Order order = (Order) model;
		String reference = order.getSettlementReference();
		TextView referenceNotes = (TextView) findView(R.id.transactionReferenceNotes);
		RelativeLayout referenceDetails = (RelativeLayout) findView(R.id.transactionReferenceDetails);
		TextView txtReference = (TextView) findView(R.id.transactionReferenceText);
		if (TextUtils.isEmpty(reference) || reference.equals("null")) {
			referenceNotes.setVisibility(View.GONE);
			referenceDetails.setVisibility(View.GONE);

		} else {
			referenceNotes.setVisibility(View.VISIBLE);
            referenceNotes.setText(getContext().getString(R.string.transaction_detail_reference_no_notes, order.outlet.name));

            referenceDetails.setVisibility(View.VISIBLE);
			txtReference.setText(reference);
		}

		RelativeLayout orderDetails = (RelativeLayout) findView(R.id.orderDetails);
		TextView txtOrder = (TextView) findView(R.id.orderNumberText);
		String orderNumber = order.orderId;
		if (TextUtils.isEmpty(orderNumber) || orderNumber.equals("null")) {
			orderDetails.setVisibility(View.GONE);
		} else {
			txtOrder.setText(StringUtil.join("#").append(AppUtils.formatOrderId(orderNumber)).toString());
		}

		// getTitle reads the phone number from this same outlet field.
		String phoneNumber = order.outlet.getFieldValue("phone_number_load");
		
		// These four rows are always added in this order, and they pass false as the third
		// createField argument whatever showHeader is.
		fieldContainer.addView(createField("Payment Method", order.outlet.name, false));
		fieldContainer.addView(createField("Order Date and Time", WalletUtils.formatDateTime(order.createdDate), false));
		fieldContainer.addView(createField("Phone number to credit", phoneNumber, false));
		fieldContainer.addView(createField("You have been charged", formatAmount(order), false));

		if (showHeader) {
			if (!TextUtils.isEmpty(logoUrl)) {
				ImageView logo = (ImageView) findView(R.id.logo);
				try {
					// get() blocks the calling thread until the drawable arrives. Load errors and
					// interruption are printed and logged, and the logo is left unchanged.
					Drawable logoDrawable = WalletUtils.getSessionComponent(getContext()).load(logoUrl).submit().get();
					logo.setImageDrawable(logoDrawable);
				} catch (ExecutionException e) {
					e.printStackTrace();
                    ErrorLogger.log(e);
                } catch (InterruptedException e) {
					e.printStackTrace();
                    ErrorLogger.log(e);
                }
			}

			((TextView) findView(R.id.billHeader)).setText(getTitle(model));

			ImageView btnCopyOrderNumber = (ImageView) findView(R.id.copyOrderNumber);
			ImageView btnCopyTransactionReference = (ImageView) findView(R.id.copyTransactionReference);
			View paymentDetailsView = findView(R.id.paymentDetailsView);
			FrameLayout details = (FrameLayout) findView(R.id.detailsLink);
			
			// In header mode both copy buttons are hidden, the payment details view is shown and
			// the details link is hidden.
			btnCopyTransactionReference.setVisibility(View.GONE);
			btnCopyOrderNumber.setVisibility(View.GONE);
			paymentDetailsView.setVisibility(View.VISIBLE);
			details.setVisibility(View.GONE);
		}
	}

}
