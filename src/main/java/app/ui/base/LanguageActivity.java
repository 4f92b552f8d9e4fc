/*
 * Gives activities an English/Filipino language switch. The stored locale is applied to the base
 * context before the activity is created. The options menu shows only the item for the language
 * not in use. Choosing an item stores that language, restarts the activity and calls
 * onLanguageChanged. clearPending and refresh are empty hooks, run on pause or language change and
 * on resume, for subclasses to fill.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import asia.coins.mobile.R;

import app.config.LocaleUtils;

public abstract class LanguageActivity extends MessageActivity {

    public MenuItem englishItem;
    public MenuItem tagalogItem;

    public void clearPending() {

    }

    public String getLanguageName() {
        // Any state in which isLanguage reports false for "tagalog" is named English.
        return LocaleUtils.isLanguage(this, "tagalog") ?
                "Filipino" : "English";
    }

    public void refresh() {
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.refreshLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while
        // MessageActivity.onCreate runs initViews and initListeners.
        setPinRequired(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);
        englishItem = menu.findItem(R.id.action_english);
        tagalogItem = menu.findItem(R.id.action_tagalog);

        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");
        // Only the switch to the other language shows: under Tagalog the English item is visible,
        // otherwise the Tagalog item.
        tagalogItem.setVisible(!isTagalog);
        englishItem.setVisible(isTagalog);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_english:
                // Pending work is cleared first, before the language is stored and the activity
                // restarted.
                clearPending();
                setLanguage("english");
                return true;
            case R.id.action_tagalog:
                clearPending();
                setLanguage("tagalog");
                return true;
            // The toolbar up button acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        clearPending();
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    public void setLanguage(String language) {

        LocaleUtils.setLanguage(this, language);
        restartActivity();
        // Runs after restartActivity, on this same instance.
        onLanguageChanged();
    }

    public void onLanguageChanged() {

    }
}
