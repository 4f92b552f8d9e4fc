package com.braletix.coinsapp.services.pelbetec.view.listing;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.pelbetec.view.denomination.SelectDenominationActivity;
import com.braletix.coinsapp.services.pelbetec.view.listing.featuredgames.FeaturedGamesViewUiImpl;
import com.braletix.coinsapp.services.pelbetec.view.listing.outlets.OutletsViewUiImpl;
import com.braletix.coinsapp.services.pelbetec.view.listing.search.PelbeTecSearchViewUiImpl;
import com.braletix.coinsapp.views.CashOutOutletsActivity;
import com.braletix.asia.coinslibrary.outlets.SellUiViewLoader;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import app.auth.viewmodel.AuthState;
import app.coins.pelbetec.featured.FeaturedGame;
import app.pelbetec.view.featured.FeaturedGamesViewModel;
import app.pelbetec.viewmodel.PelbeTecViewModelFactory;
import pelbetec.outlets.OutletsView;
import pelbetec.pager.FeaturedGamesView;
import pelbetec.search.PelbeTecSearchView;

import java.util.LinkedList;
import java.util.List;

/**
 * Game credits home: a game search, the featured games pager and the game-pin outlets (PC and
 * console). Choosing a game narrows the outlets to those that can pay for it (the game's tags hold
 * the outlet ids); a tapped outlet opens SelectDenominationActivity with request code 1, whose OK
 * result is passed on to the caller.
 */
public class PelbeTecListingActivity extends MessageActivity implements
        FeaturedGamesView.GamePageCallback, OutletsView.OutletsViewCallback,
        PelbeTecSearchView.PelbeTecSearchViewCallback {

    public static final String EVENT_NAME = "Game Credits";

    public String outletType;
    public FeaturedGame selectedGame;

    public FeaturedGamesViewModel viewModel;
    public PelbeTecSearchViewUiImpl searchView;
    public FeaturedGamesViewUiImpl featuredGamesView;
    public OutletsViewUiImpl outletsView;
    public OutletsViewUiImpl consoleOutletsView;

    @Override
    public void initHook() {
        outletType = getIntent().getStringExtra("outletType");
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_pelbetec_listing);
        CardFactory cardFactory = getPresenter().getCardFactory();
        // Each view UI inflates into its own container, so their ids (retry, progressBar) don't clash.
        searchView = new PelbeTecSearchViewUiImpl(cardFactory.owner, cardFactory.inflater,
                (ViewGroup) findViewById(R.id.searchContainer));
        featuredGamesView = new FeaturedGamesViewUiImpl(cardFactory.owner, cardFactory.inflater,
                (ViewGroup) findViewById(R.id.featuredGamesContainer), getSupportFragmentManager());
        outletsView = new OutletsViewUiImpl(cardFactory.owner, cardFactory.inflater,
                (ViewGroup) findViewById(R.id.outletsContainer));
        consoleOutletsView = new OutletsViewUiImpl(cardFactory.owner, cardFactory.inflater,
                (ViewGroup) findViewById(R.id.consoleOutletsContainer));

        searchView.addListener(this);
        featuredGamesView.addListener(this);
        outletsView.addListener(this);
        consoleOutletsView.addListener(this);
    }

    @Override
    public void initListeners() {
        viewModel = ViewModelProviders.of(this, new PelbeTecViewModelFactory(getApplication()))
                .get(FeaturedGamesViewModel.class);

        viewModel.getState().observe(this, new Observer<AuthState<FeaturedGamesViewModel.FeaturedGamesState>>() {
            @Override
            public void onChanged(AuthState<FeaturedGamesViewModel.FeaturedGamesState> state) {
                if (state.status == FeaturedGamesViewModel.FeaturedGamesState.FEATURED_GAMES_LOADING) {
                    // showEmpty shows the progress bar in place of the pager
                    featuredGamesView.showEmpty();
                } else if (state.status == FeaturedGamesViewModel.FeaturedGamesState.FEATURED_GAMES_SUCCESS) {
                    // onRetry hides the progress bar and shows the pager again
                    featuredGamesView.onRetry();
                } else if (state.status == FeaturedGamesViewModel.FeaturedGamesState.FEATURED_GAMES_LOADING_FAILED) {
                    // showLoading shows the retry button
                    featuredGamesView.showLoading();
                } else if (state.status == FeaturedGamesViewModel.FeaturedGamesState.GAME_OUTLETS_LOADING_FAILED) {
                    outletsView.showError(state.message);
                }
            }
        });
        viewModel.getFeaturedGames().observe(this, new Observer<List<FeaturedGame>>() {
            @Override
            public void onChanged(List<FeaturedGame> games) {
                featuredGamesView.showGames(games);
            }
        });
        viewModel.getGamingPinsV2().observe(this, new Observer<List<Outlet>>() {
            @Override
            public void onChanged(List<Outlet> outlets) {
                outletsView.showOutlets(outlets);
                if (selectedGame != null) {
                    outletsView.showOutletNames(selectedGame.tags);
                }
            }
        });
        viewModel.getGamingPinsConsole().observe(this, new Observer<List<Outlet>>() {
            @Override
            public void onChanged(List<Outlet> outlets) {
                consoleOutletsView.showOutlets(outlets);
            }
        });
        viewModel.getSearchResults().observe(this, new Observer<List<FeaturedGame>>() {
            @Override
            public void onChanged(List<FeaturedGame> games) {
                searchView.showResults(games);
            }
        });

        viewModel.loadFeaturedGames();
        viewModel.loadGameOutlets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(EVENT_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the denomination screen (directly or through the full outlet list);
        // its OK result goes up to the caller and this screen closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        viewModel.loadFeaturedGames();
        viewModel.loadGameOutlets();
    }

    @Override
    public void onGameClick(FeaturedGame game, ImageView imageView) {
        selectGame(game);
    }

    @Override
    public void onResultSelected(FeaturedGame game) {
        selectGame(game);
    }

    /** Keeps the game for the denomination banner and shows only the outlets that can pay for it. */
    public void selectGame(FeaturedGame game) {
        selectedGame = game;
        outletsView.showOutletNames(game != null ? game.tags : null);
    }

    @Override
    public void onQueryChanged(String query) {
        viewModel.searchGames(query);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        searchView.showEmptyState(isLoading);
        // Leaving the search box without picking a result shows all outlets again.
        if (!isLoading && selectedGame == null) {
            outletsView.showOutletNames(null);
        }
    }

    @Override
    public void onOutletsChanged(List<Outlet> outlets) {
        // "View all": the full list in the cash-out outlets screen in game credits mode
        SellUiViewLoader loader = new SellUiViewLoader();
        loader.outlets = new LinkedList<>(outlets);
        Intent intent = new Intent(this, CashOutOutletsActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("outletType", "CUSTOM_CATEGORY");
        intent.putExtra("mode", CashOutOutletsActivity.pelbeTecMode);
        intent.putExtra("sellUiViewLoader", loader);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onOutletBound(ImageView photoView, ImageView tintView, ImageView logoView, Outlet outlet) {
        SelectDenominationActivity.startWithGame(this, EVENT_NAME, outlet, selectedGame,
                photoView, tintView, logoView, 1);
    }
}
