package app.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import address.picker.AddressItem;
import app.account.BuyOrderRequest;
import app.auth.ApiErrorResponse;
import app.image.glide.GlideRequestManager;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;
import app.permission.ui.PermissionState;
import app.util.StringUtil;
import asia.coins.mobile.R;
import wallet.util.WalletUtils;

/**
 * App-wide helpers for views, text, dates, amounts, links and the onboarding preferences. Members
 * that WalletUtils, StringUtil or RippleUtils already hold hand on to them.
 */
public final class AppUtils {

    private static final String ONBOARDING_PREFS = "com.braletix.asia.coinslibrary.ONBOARDING_PREFS";

    /** Times the onboarding story was shown; kept in ONBOARDING_PREFS under STORY_DISPLAY_COUNT. */
    public static int storyDisplayCount;
    /** Whether the home screen shows the cash-in instructions dialog. */
    public static boolean showCashInInstructions;
    /** The outlet last picked in the services list. */
    public static Outlet selectedOutlet;
    /** Round default avatar for rows without a picture. */
    public static Bitmap defaultProfile;

    private AppUtils() {
    }

    // Ripples: views get the app's ripple colour over their background.

    public static void applyRipple(View view) {
        RippleUtils.applyRipple(view, ContextCompat.getColor(view.getContext(), R.color.ripple));
    }

    public static void addRipple(View view) {
        applyRipple(view);
    }

    public static void setRipple(View view) {
        applyRipple(view);
    }

    public static void setRippleBackground(View view) {
        applyRipple(view);
    }

    public static void applyStyle(View view) {
        applyRipple(view);
    }

    public static void linkify(View view) {
        applyRipple(view);
    }

    /** Ripple plus an underlined text, for text that acts as a link. */
    public static void applyUnderline(TextView view) {
        applyRipple(view);
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /** White ripple, for icons over dark headers. */
    public static void tintIcon(View view) {
        RippleUtils.applyRipple(view, ContextCompat.getColor(view.getContext(), R.color.white));
    }

    // Text with spans.

    /** Shows HTML text; its bold or underlined parts (or all of it) get the colour, bold and the click. */
    public static void setStyledText(TextView view, int textRes, ClickableSpan span, int colorRes, boolean bold) {
        styleText(view, Html.fromHtml(view.getContext().getString(textRes)), span, colorRes, bold);
    }

    public static void styleHelpText(TextView view, int textRes, ClickableSpan span, int colorRes, boolean bold) {
        setStyledText(view, textRes, span, colorRes, bold);
    }

    public static void setClickableSpan(TextView view, int textRes, ClickableSpan span, int colorRes, boolean bold) {
        setStyledText(view, textRes, span, colorRes, bold);
    }

    public static void setSpannableLink(TextView view, int textRes, ClickableSpan span, int colorRes, boolean bold) {
        setStyledText(view, textRes, span, colorRes, bold);
    }

    public static void setLinkSpan(TextView view, int textRes, ClickableSpan span, int colorRes, boolean bold) {
        setStyledText(view, textRes, span, colorRes, bold);
    }

    public static void setLinkSpan(TextView view, String text, ClickableSpan span, int colorRes, boolean bold) {
        styleText(view, Html.fromHtml(text), span, colorRes, bold);
    }

    public static void styleText(TextView view, CharSequence html, ClickableSpan span, int colorRes, boolean bold) {
        SpannableString text = new SpannableString(html);
        List<int[]> ranges = new ArrayList<>();
        for (Object marked : text.getSpans(0, text.length(), Object.class)) {
            if (marked instanceof StyleSpan || marked instanceof UnderlineSpan) {
                ranges.add(new int[]{text.getSpanStart(marked), text.getSpanEnd(marked)});
            }
        }
        if (ranges.isEmpty()) {
            ranges.add(new int[]{0, text.length()});
        }
        int color = ContextCompat.getColor(view.getContext(), colorRes);
        for (int[] range : ranges) {
            text.setSpan(new ForegroundColorSpan(color), range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                text.setSpan(new StyleSpan(Typeface.BOLD), range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span != null) {
                text.setSpan(span, range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(text);
        if (span != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** The text of textRes (given both parts as arguments) with each part made a link. */
    public static void applyLinkSpans(TextView view, int textRes, int firstRes, ClickableSpan first, int secondRes, ClickableSpan second) {
        Context context = view.getContext();
        String firstText = context.getString(firstRes);
        String secondText = context.getString(secondRes);
        SpannableString text = new SpannableString(context.getString(textRes, firstText, secondText));
        setSpanOn(text, firstText, first);
        setSpanOn(text, secondText, second);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** As above, with both links drawn in colorRes, and in bold when bold is true. */
    public static void applyLinkSpans(TextView view, int textRes, int firstRes, ClickableSpan first, int secondRes, ClickableSpan second, int colorRes, boolean bold) {
        applyLinkSpans(view, textRes, firstRes, first, secondRes, second);
        SpannableString text = new SpannableString(view.getText());
        Context context = view.getContext();
        for (String part : new String[]{context.getString(firstRes), context.getString(secondRes)}) {
            int start = text.toString().indexOf(part);
            if (start >= 0) {
                text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (bold) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        view.setText(text);
    }

    private static void setSpanOn(SpannableString text, String part, ClickableSpan span) {
        int start = text.toString().indexOf(part);
        if (start >= 0) {
            text.setSpan(span, start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void setHtml(TextView view, String html) {
        view.setText(Html.fromHtml(html));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Strings.

    /** Keeps digits and a plus sign: "0917 123-4567" gives "09171234567". */
    public static String cleanPhoneNumber(String phone) {
        return phone.replaceAll("[^0-9+]", "");
    }

    /** A Philippine mobile number: 09XXXXXXXXX, 9XXXXXXXXX, 639XXXXXXXXX or +639XXXXXXXXX. */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("^(\\+?63|0)?9\\d{9}$");
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && isValidPhoneNumber(cleanPhoneNumber(phone));
    }

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }

    public static boolean isPhoneDigits(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /** Whole or decimal numbers such as "500" or "12.5". */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Drops accents, so "Parañaque" matches "paranaque". */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static String formatReference(String reference) {
        return StringUtil.formatReference(reference);
    }

    public static String formatOrderId(String orderId) {
        return StringUtil.formatReference(orderId);
    }

    public static String formatOrderNumber(String orderNumber) {
        return StringUtil.formatReference(orderNumber);
    }

    public static String toDisplayString(String value) {
        return StringUtil.formatReference(value);
    }

    public static String shortenValue(String value) {
        return StringUtil.formatReference(value);
    }

    public static String truncate(String value) {
        return StringUtil.formatReference(value);
    }

    public static String truncateTo12(String value) {
        return WalletUtils.truncateTo12(value);
    }

    public static String formatLabel(String label) {
        return StringUtil.formatLabel(label);
    }

    public static String formatFieldLabel(String label) {
        return StringUtil.formatLabel(label);
    }

    public static String formatTitle(String title) {
        return StringUtil.formatLabel(title);
    }

    public static String formatStatus(String status) {
        return StringUtil.formatLabel(status);
    }

    /** First letter upper case: "in 2 hours" gives "In 2 hours". */
    public static String formatDisplayText(String text) {
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String sha256Hex(String text) {
        return WalletUtils.sha256Hex(text);
    }

    // Amounts.

    public static String formatAmount(BigDecimal amount, String currency) {
        return StringUtil.formatAmount(amount, currency);
    }

    /** The amount in the given pattern; pesos lead with the peso sign, other currencies follow it. */
    public static String formatAmount(String currency, BigDecimal amount, String pattern) {
        String formatted = new DecimalFormat(pattern).format(amount.setScale(2, RoundingMode.HALF_UP));
        return currency.equalsIgnoreCase("PHP") || currency.equalsIgnoreCase("PBTC") ? "\u20b1" + formatted : formatted + " " + currency;
    }

    public static String formatRate(String currency, BigDecimal rate, String pattern) {
        return formatAmount(currency, rate, pattern);
    }

    /** A denomination's price in its currency (the same for game credits and other products). */
    public static String formatAmount(Transaction denomination, Boolean pelbeTec, String pattern) {
        return formatAmount(denomination.currency, denomination.amount, pattern);
    }

    /** Product name and price, then the product code when shown. */
    public static String formatSummary(Transaction details, Boolean showProductCode, String pattern) {
        String summary = details.name + "\n" + formatAmount(details, false, pattern);
        return showProductCode && !TextUtils.isEmpty(details.description) ? summary + "\n" + details.description : summary;
    }

    // Dates and durations.

    public static String formatDate(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatExpiry(Context context, Date date) {
        return formatDate(context, date);
    }

    /** "in 2 hours" style, relative to now. */
    public static String formatDeliveryTime(Context context, Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatDateTime(Date date) {
        return WalletUtils.formatDateTime(date);
    }

    /** "5 minutes ago" style, for an age in milliseconds. */
    public static String formatElapsedTime(long elapsedMillis) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(now - elapsedMillis, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatTimeAgo(long elapsedMillis) {
        return formatElapsedTime(elapsedMillis);
    }

    /** The largest whole unit: 90 minutes gives "1 hour", 30 seconds gives "30 seconds". */
    public static String formatDuration(long millis) {
        long seconds = Math.abs(millis) / 1000L;
        long[] sizes = {86400L, 3600L, 60L, 1L};
        String[] units = {"day", "hour", "minute", "second"};
        for (int i = 0; i < sizes.length; i++) {
            long count = seconds / sizes[i];
            if (count > 0 || i == sizes.length - 1) {
                return count + " " + units[i] + (count == 1 ? "" : "s");
            }
        }
        return "";
    }

    public static String formatTimeDifference(long millis) {
        return formatDuration(millis);
    }

    /** Reminder weekday (1 = Monday ... 7 = Sunday, as FavoriteReminderFrequencyActivity sends it) to its name. */
    public static String getWeekdayName(int day) {
        return DateFormatSymbols.getInstance(Locale.US).getWeekdays()[day % 7 + 1];
    }

    public static int calculateAge(int year, int month, int day) {
        return WalletUtils.calculateAge(year, month, day);
    }

    // Bitmaps.

    /** A round crop of the bitmap's centre square. */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    public static Bitmap roundBitmap(Bitmap bitmap) {
        return getCircularBitmap(bitmap);
    }

    public static Bitmap toAvatarBitmap(Bitmap bitmap) {
        return getCircularBitmap(bitmap);
    }

    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        return getCircularBitmap(bitmap);
    }

    public static void cacheDefaultProfile(Bitmap bitmap) {
        defaultProfile = getCircularBitmap(bitmap);
    }

    public static void setDefaultImage(Bitmap bitmap) {
        cacheDefaultProfile(bitmap);
    }

    /** Scale from a camera preview width down to 640 pixels wide, at least 1. */
    public static int getPreviewScale(int width) {
        return Math.max(1, width / 640);
    }

    // Resources looked up by name.

    /** The drawable flag_<code> for a country code or region, or 0 when there is none. */
    public static int getCountryFlag(String code) {
        try {
            return R.drawable.class.getField("flag_" + code.toLowerCase(Locale.US)).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    public static int getFlagResId(String code) {
        return getCountryFlag(code);
    }

    public static int getLogoResource(String region) {
        return getCountryFlag(region);
    }

    /** All countries: ISO code as value, English name as text, sorted by name. */
    public static ArrayList<AddressItem<String>> getCountries(Context context) {
        ArrayList<AddressItem<String>> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new AddressItem<>(code, new Locale("", code).getDisplayCountry(Locale.US)));
        }
        Collections.sort(countries, new Comparator<AddressItem<String>>() {
            @Override
            public int compare(AddressItem<String> first, AddressItem<String> second) {
                return first.text.compareToIgnoreCase(second.text);
            }
        });
        return countries;
    }

    public static ArrayList<AddressItem<String>> getCountryList(Context context) {
        return getCountries(context);
    }

    public static ArrayList<AddressItem<String>> getCountryOptions(Context context) {
        return getCountries(context);
    }

    // JSON and queries.

    /** Follows a dotted path such as "bitcoincash-address.cashaddr"; null when a step is missing. */
    public static String getValueAtPath(String path, JsonObject object) {
        JsonElement element = object;
        for (String key : path.split("\\.")) {
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(key);
        }
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public static String getValueAtKeypath(String path, JsonObject object) {
        return getValueAtPath(path, object);
    }

    public static boolean isEmptyValue(JSONObject object, String key) {
        return !object.has(key) || object.isNull(key) || TextUtils.isEmpty(object.optString(key));
    }

    /** A remittance cash-in from a Western Union cash-in response. */
    public static BuyOrderRequest parseCashIn(JSONObject json) {
        return BuyOrderRequest.fromJson(json);
    }

    /** The query of a URI ("bitcoin:addr?amount=1&label=x") as name to values, decoded. */
    public static Map<String, List<String>> parseQuery(String uri) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        int start = uri.indexOf('?');
        if (start < 0) {
            return result;
        }
        for (String pair : uri.substring(start + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            if (!result.containsKey(name)) {
                result.put(name, new LinkedList<String>());
            }
            result.get(name).add(value);
        }
        return result;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    // Outlets.

    /** Game-credit outlets have ids starting with "gaming_pin". */
    public static boolean isPelbeTecOutlet(Outlet outlet) {
        return outlet.id != null && outlet.id.startsWith("gaming_pin");
    }

    public static boolean hasProductCode(Outlet product) {
        return product.details != null && !TextUtils.isEmpty(product.details.code);
    }

    /** Gives an outlet without a logo the app icon. */
    public static void applyDefaultLogo(Outlet outlet) {
        outlet.logoUrl = "android.resource://asia.coins.mobile/" + R.drawable.app_icon;
    }

    public static void onMissingLogo(Outlet outlet) {
        applyDefaultLogo(outlet);
    }

    public static void setSelectedOutlet(Outlet outlet) {
        selectedOutlet = outlet;
    }

    // Web views and links.

    /** A URL is loaded, anything else is shown as HTML. */
    public static void loadContent(WebView webView, String content) {
        if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
            loadUrl(webView, content);
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    public static void loadHtml(WebView webView, String content) {
        loadContent(webView, content);
    }

    public static void loadWebContent(WebView webView, String content) {
        loadContent(webView, content);
    }

    public static void loadUrl(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /** Opens the page in a custom tab. */
    public static void openUrl(Context context, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
    }

    /** Hands the link to whatever app handles it (browser or deep link). */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WalletUtils.reportException(e);
        }
    }

    public static void openInBrowser(Context context, String url) {
        openLink(context, url);
    }

    public static void openDeepLink(Context context, String url) {
        openLink(context, url);
    }

    /** The app's page in the Play Store app, or on the web when the store is missing. */
    public static void openStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openLink(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    // Screens.

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Leaves the form: the keyboard goes away before the result screen shows. */
    public static void goHome(Activity activity) {
        hideKeyboard(activity);
    }

    /** Reloads the app configuration in the background after an order changed the balances. */
    public static void refreshConfig(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfigLoader.loadConfig(appContext);
            }
        }).start();
    }

    public static void trackPurchase(Context context) {
        WalletUtils.logEvent(context, "Load Purchase");
    }

    // Onboarding preferences.

    public static SharedPreferences onboardingPrefs(Context context) {
        return context.getSharedPreferences(ONBOARDING_PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasWatchedOnboarding(Context context) {
        return onboardingPrefs(context).getBoolean("HAS_WATCHED_ONBOARDING", false);
    }

    /** Promotions show during onboarding once the onboarding video was watched. */
    public static boolean isEligible(Context context) {
        return hasWatchedOnboarding(context);
    }

    public static void loadOnboardingPrefs(Context context) {
        SharedPreferences prefs = onboardingPrefs(context);
        storyDisplayCount = prefs.getInt("STORY_DISPLAY_COUNT", 0);
        showCashInInstructions = prefs.getBoolean("SHOW_CASH_IN_INSTRUCTIONS", true);
    }

    public static void setOnboardingWatched(boolean watched, Context context) {
        onboardingPrefs(context).edit().putBoolean("HAS_WATCHED_ONBOARDING", watched).apply();
    }

    public static void setOnboardingVideoWatched(boolean watched, Context context) {
        setOnboardingWatched(watched, context);
    }

    public static void setOnboardingClicked(boolean clicked, Context context) {
        onboardingPrefs(context).edit().putBoolean("HAS_CLICKED_ONBOARDING", clicked).apply();
    }

    public static void setWatchVideoClicked(boolean clicked, Context context) {
        setOnboardingClicked(clicked, context);
    }

    /** Whether the cash-in instructions dialog still shows. */
    public static void setOnboardingState(boolean show, Context context) {
        showCashInInstructions = show;
        onboardingPrefs(context).edit().putBoolean("SHOW_CASH_IN_INSTRUCTIONS", show).apply();
    }

    public static void setStoriesEnabled(boolean enabled, Context context) {
        onboardingPrefs(context).edit().putBoolean("SHOW_STORIES", enabled).apply();
    }

    /** The stored help-center vote on an article: 1 up, -1 down, 0 none. */
    public static int getArticleVote(Context context, long articleId) {
        return context.getSharedPreferences("com.braletix.coinsasia.ARTICLE_VOTE_CACHE", Context.MODE_PRIVATE)
                .getInt(String.valueOf(articleId), 0);
    }

    // The same as WalletUtils members.

    public static PermissionState checkCameraPermission(Activity activity) {
        return WalletUtils.checkCameraPermission(activity);
    }

    public static PermissionState checkReadStoragePermission(Activity activity) {
        return WalletUtils.checkReadStoragePermission(activity);
    }

    public static void requestCameraPermissionFragment(Fragment fragment, int requestCode) {
        WalletUtils.requestCameraPermissionFragment(fragment, requestCode);
    }

    public static void requestReadStorage(Fragment fragment, int requestCode) {
        WalletUtils.requestReadStorage(fragment, requestCode);
    }

    public static String formatValidationMessage(ApiErrorResponse response, Map<String, String> fieldMap) {
        return WalletUtils.formatValidationMessage(response, fieldMap);
    }

    public static GlideRequestManager getSessionComponent(Context context) {
        return WalletUtils.getSessionComponent(context);
    }

    public static GlideRequestManager glideWith(FragmentActivity activity) {
        return WalletUtils.getComponentFromFragment(activity);
    }

    public static boolean isTls12Supported() {
        return WalletUtils.isTls12Supported();
    }

    public static void reportException(Exception exception) {
        WalletUtils.reportException(exception);
    }

    public static void reportThrowable(Throwable throwable) {
        WalletUtils.reportThrowable(throwable);
    }

    /**
     * A skeleton over the image, shown while it loads (showSkeleton) and taken off once it is
     * ready (showOriginal).
     */
    public static com.faltenreich.skeletonlayout.Skeleton createLoadingIndicator(android.widget.ImageView imageView) {
        return com.faltenreich.skeletonlayout.SkeletonLayoutUtils.createSkeleton(imageView);
    }
}
