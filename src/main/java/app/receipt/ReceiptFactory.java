/*
 * Turns a transaction history item into a receipt. createView picks the ReceiptView subclass for a
 * category string. saveReceiptImage inflates the receipt template and binds the item through that
 * view. It then renders the laid-out hierarchy into a bitmap and writes it as a PNG in app-private
 * storage. isSpecialCategory tells callers whether a category belongs to the small set listed in
 * specialCategories.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.account.HistoryItem;
import app.account.Order;
import app.model.outlet.Outlet;
import app.receipt.bill.BillReceiptView;
import app.transaction.cashout.CashOutDetailView;
import app.receipt.cashout.CashOutReceipt;
import app.receipt.convert.ConvertReceipt;
import credit.purchase.legacy.LegacyCreditPurchaseView;
import phone.load.PhoneLoadView;
import app.transaction.transfer.TransferDetailView;
import app.transaction.pickup.PickUpDetailView;
import credit.purchase.CreditPurchaseView;
import app.receipt.transfer.TransferReceipt;

import asia.coins.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ReceiptFactory {
    /**
     * The return type is inferred from the caller, so the unchecked cast fails with
     * ClassCastException at the call site if the caller expects a different subclass than the
     * category maps to; any category not in the switch throws, and a null type throws
     * NullPointerException from the string switch.
     */
    public static <T extends ReceiptView> T createView(String type, Context context, View rootView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (type) {
            case "pelbetec":
                return (T) new LegacyCreditPurchaseView(inflater, rootView);
            case "entertainment":
                return (T) new CreditPurchaseView(inflater, rootView);
            case "bills":
                return (T) new BillReceiptView(inflater, rootView);
            case "load":
                return (T) new PhoneLoadView(inflater, rootView);
            case "p2p":
                return (T) new TransferDetailView(inflater, rootView);
            case "crypto":
                return (T) new TransferReceipt(inflater, rootView);
            case "convert":
                return (T) new ConvertReceipt(inflater, rootView);
            case "mlhuillier":
                return (T) new CashOutDetailView(inflater, rootView);
            case "remit":
                return (T) new PickUpDetailView(inflater, rootView);
            case "cashout":
                return (T) new CashOutReceipt(inflater, rootView);
            default:
                throw new RuntimeException("Receipt not defined: " + type);
        }
    }

    public static final String[] specialCategories = {"pelbetec", "entertainment"};

    /**
     * Null returns false; otherwise this is an exact, case-sensitive match against
     * specialCategories, so a listed category written in different letter case is not special.
     */
    public static boolean isSpecialCategory(String category) {
        if (category == null) return false;
        List<String> list = Arrays.asList(specialCategories);
        return list.contains(category);
    }

    public String saveReceiptImage(Context context, String category, HistoryItem item) throws IOException {
        // Inflated with no parent so it can be measured and drawn offscreen; the template must
        // contain the claimingDetails and fieldContainer groups or the ReceiptView constructor
        // throws.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.receipt_template, null);
        String logoUrl = "";
        ReceiptView receiptView = createView(category, context, view);
        // Logo choice for orders: the outlet details logo wins, then the outlet's own logo, else
        // an empty string; non-order items, and orders without an outlet, never call setLogoUrl.
        if (item instanceof Order) {
            Outlet outlet = ((Order) item).outlet;
            if (outlet != null) {
                if (outlet.details != null && !TextUtils.isEmpty(outlet.details.logoUrl)) {
                    logoUrl = outlet.details.logoUrl;
                } else if (!TextUtils.isEmpty(outlet.logoUrl)) {
                    logoUrl = outlet.logoUrl;
                }
                receiptView.setLogoUrl(logoUrl);
            }
        }

        // Passing true asks the view for its detailed, non-interactive form, which also loads the
        // logo and sets the header before drawing.
        receiptView.bindDetails(item, true);
        // Measuring with UNSPECIFIED lets the receipt take its natural size, and layout must
        // follow before draw; a zero measured width or height makes createBitmap throw
        // IllegalArgumentException.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // Names have one-second resolution, so two receipts saved within the same second share a
        // file name; createNewFile then returns false and the second write replaces the first
        // file's contents.
        final String filename = sdf.format(cal.getTime()) + ".png";
        File dir = new File(new File(context.getFilesDir(), "photos"), "Walletco_Receipts");
        dir.mkdirs();
        File imageFile = new File(new File(context.getFilesDir(), "photos"), "Walletco_Receipts" + File.separator + filename);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The PNG is encoded fully in memory first, so the file is opened only after compression
        // finishes; the quality argument is ignored for lossless PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        imageFile.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(imageFile);
        try {
            outputStream.write(bytes.toByteArray());
        } finally {
            outputStream.close();
        }

        // The returned path is built from getFilesDir, so it is absolute and points at the file
        // just written.
        return imageFile.getPath();
    }

}
