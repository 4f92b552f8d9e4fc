/*
 * Runs a search screen made of a text field and a RecyclerView of FeaturedGame results. Non-empty
 * text is sent to every listener as a query string on the main thread, once typing pauses for 300
 * ms. Focus changes on the field go to listeners as onLoadingChanged. With no listeners, they are
 * applied directly through showEmptyState, which ties the results list's visibility to its flag. A
 * dummy EditText takes focus at start-up and whenever focus leaves the search field.
 */
package com.braletix.coinsapp.services.pelbetec.view.listing.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

import app.coins.pelbetec.featured.FeaturedGame;
import pelbetec.search.PelbeTecSearchView;
import pelbetec.search.SearchResultsAdapter;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PelbeTecSearchViewUiImpl extends BaseLifecycleAwareObservableViewUi<PelbeTecSearchView.PelbeTecSearchViewCallback> implements PelbeTecSearchView {

    public RecyclerView resultsList;
    public SearchResultsAdapter adapter;
    public EditText searchInput;
    /**
     * This field only receives focus, so the search field can be left unfocused.
     */
    public EditText dummyInput;

    public PelbeTecSearchViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);
        dummyInput = (EditText) findViewById(R.id.dummy);
        searchInput = (EditText) findViewById(R.id.search);
        resultsList = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new SearchResultsAdapter();

        // The adapter's callback keeps a reference back to this view.
        adapter.callback = new SearchResultsListener(this);

        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsList.setAdapter(adapter);

        // Hide the keyboard when the user presses Done
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action returns false, so the system's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Pass non-empty queries to the listeners once typing pauses
        RxTextView.textChanges(searchInput)
                .filter(new Func1() {
                    @Override
                    public Object call(Object o) {
                        CharSequence charSequence = (CharSequence) o;
                        // Empty text is dropped, so clearing the field sends no query, and the
                        // listeners keep whatever results they last showed.
                        return charSequence != null && charSequence.length() > 0;
                    }
                })
                .debounce(300L, TimeUnit.MILLISECONDS)
                .map(new Func1() {
                       @Override
                       public Object call(Object o) {
                           // Because of the 300 ms debounce, typing "abc" quickly emits only
                           // "abc", once input stops.
                           return ((CharSequence) o).toString();
                       }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // observeOn before subscribe brings delivery back to the main thread,
                        // since debounce by default emits on a background scheduler.
                        String query = (String) o;
                        for(PelbeTecSearchViewCallback callback : getListeners()){
                            callback.onQueryChanged(query);
                        }
                    }
                });

        if (searchInput == null) {
            throw new NullPointerException("view == null");
        }
        RxView.focusChanges(searchInput)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Boolean hasFocus = (Boolean) o;
                        // When listeners exist, they alone decide what happens; showEmptyState is
                        // only called directly when there are none.
                        if(hasListeners()){
                            for(PelbeTecSearchViewCallback callback : getListeners()){
                                callback.onLoadingChanged(hasFocus);
                            }
                        } else {
                            showEmptyState(hasFocus);
                        }
                    }
                });

        // Taking focus here keeps the search field unfocused when the view is first built.
        dummyInput.requestFocus();
    }

    @Override
    public void showResults(List<FeaturedGame> games) {
        // The adapter's empty-message flag is set to true on the first results and is not reset in
        // this class.
        if (!adapter.showEmptyMessage) {
            adapter.showEmptyMessage = true;
        }
        // The old results are replaced, not added to, so an empty list clears the view.
        adapter.results.clear();
        adapter.results.addAll(games);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState(boolean loading) {
        // The hasFocus checks make a repeated call harmless. Clearing focus here raises a focus
        // change through the subscription above, and a second showEmptyState(false) then finds the
        // field already unfocused.
        if(loading && !searchInput.hasFocus()){
            searchInput.requestFocus();
        } else if(!loading && searchInput.hasFocus()) {
            searchInput.clearFocus();
            dummyInput.requestFocus();
        }

        // Passing true shows the results list and passing false removes it from the layout.
        resultsList.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_pelbetec_search;
    }

    /** The results list's callback; SearchResultClickListener reaches this search view through it. */
    public static class SearchResultsListener implements SearchResultsAdapter.SearchResultsCallback {
        /**
         * This search view is kept so that code holding the callback can reach it.
         */
        public final PelbeTecSearchViewUiImpl searchView;

        public SearchResultsListener(PelbeTecSearchViewUiImpl searchView) {
            this.searchView = searchView;
        }
    }

}
