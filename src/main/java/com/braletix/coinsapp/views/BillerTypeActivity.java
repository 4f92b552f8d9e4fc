/*
 * Builds the bill-payment home screen as a vertical list. Its rows are an optional promotions
 * pager, an optional favorites row, one horizontal row per biller category, and a footer
 * disclaimer. onCreate starts three background tasks for billers, favorites and promotions. A
 * plain thread waits on a two-count latch that the billers and favorites tasks release, then runs
 * showOutlets on the UI thread. showOutlets either fills BillerAdapter from the repositories or
 * offers Retry/Cancel. Promotions do not wait on the latch and refresh the adapter whenever they
 * finish. A RESULT_OK from CashOutAmountActivity closes this screen.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.billspayment.BillsPaymentOutlet;
import com.braletix.asia.coinslibrary.billspayment.BillsPaymentRepository;
import com.braletix.asia.coinslibrary.favorites.FavoriteSellOrder;
import com.braletix.asia.coinslibrary.favorites.FavoritesRepository;
import com.braletix.asia.coinslibrary.marketing.Promotion;
import com.braletix.asia.coinslibrary.marketing.PromotionsRepository;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import app.ui.BaseActivity;
import com.braletix.coinsapp.adapters.CategoryOutletsAdapter;
import com.braletix.coinsapp.adapters.CategoryOutletsAdapter.OutletClickListener;
import com.braletix.coinsapp.adapters.PromotionsPagerAdapter;
import com.braletix.coinsapp.utils.ListUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BillerTypeActivity extends BaseActivity
{
	private RecyclerView categoryList;
	private BillerAdapter adapter;
	/**
	 * Horizontal divider shared by every favorites and category inner row; it is added to each
	 * inner RecyclerView when the row is bound.
	 */
	private DividerItemDecoration largeSpacer;
	private RecyclerView.LayoutManager layoutManager;
	private ProgressDialog loadingDialog;
	AlertDialog errorDialog;
	/**
	 * Written by LoadBillersTask.onPostExecute and read by showOutlets. Only the billers load
	 * decides between the list and the error dialog.
	 */
	private boolean loadSucceeded;
	/**
	 * Gates the first showOutlets call until both the billers and favorites tasks have posted
	 * their results.
	 */
	private CountDownLatch loadLatch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biller_type);
        
        Analytics.with(this).track("BillerTypeActivity");
        
        ActionBar actionBar = getSupportActionBar();
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        SpannableString s = new SpannableString("Pay Bills");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(s);
        
        // Get the outlet category layout
        categoryList = (RecyclerView) findViewById(R.id.outletCategories);
        
        layoutManager = new LinearLayoutManager(BillerTypeActivity.this);
        
        largeSpacer = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        largeSpacer.setDrawable(ContextCompat.getDrawable(this, R.drawable.spacer_large));
        
        DividerItemDecoration smallSpacer = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        smallSpacer.setDrawable(ContextCompat.getDrawable(this, R.drawable.spacer_small));
        
        categoryList.addItemDecoration(smallSpacer);
        categoryList.setLayoutManager(layoutManager);
        
        adapter = new BillerAdapter();
        
        categoryList.setAdapter(adapter);
        // Kept hidden until showOutlets succeeds or promotions arrive, so empty rows are not shown
        // under the loading dialog.
        categoryList.setVisibility(View.GONE);

        loadSucceeded = false;
        // Released once by the favorites task and once by the billers task
        loadLatch = new CountDownLatch(2);
        
        // With false, the task neither shows its own dialog nor calls showOutlets; the latch
        // thread below does both jobs for this first load.
        loadBillers(false);
        
        new FetchBillsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new FetchPromotionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
    	// This dialog covers the whole first load and is dismissed by showOutlets.
    	loadingDialog = ProgressDialog.show(BillerTypeActivity.this, null, "Loading available billers...");
        
        final Runnable r = new Runnable()
        {
            public void run() 
            {
            	try
        		{
            		// Blocks this background thread, not the UI thread, until both onPostExecute
            		// callbacks have counted down; there is no timeout.
            		loadLatch.await();
            		
            		// showOutlets touches views and dialogs, so it is posted back to the UI
            		// thread.
            		runOnUiThread(new Runnable() {
       				 
					    public void run() {
					    	showOutlets();
					    }
					});
            		
        		} catch (InterruptedException e)
        		{
        			e.printStackTrace();
        		}
            }
        };
    
		new Thread(r).start();
	}
	
	@Override
	protected void onDestroy()
	{
		// Dismisses a still-visible dialog so it is not left attached to a destroyed window.
		if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing())
		{
			loadingDialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	final void loadBillers(boolean showError)
	{
		new LoadBillersTask(showError).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean handled = true;
	    
	    switch(item.getItemId())
	    {
		    case android.R.id.home:
		    	finish();
		        break;
		    default:
		        handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			case 1:
				if (resultCode == RESULT_OK)
				{
					finish();
				}
				
				break;
			default:
				break;
		}
	}
	
	public final void showOutlets()
	{
		// Runs after both the first load and a retry, so either loading dialog is closed here
		// first.
		if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing())
		{
			loadingDialog.dismiss();
		}
		
		// When the billers load failed, the else branch replaces the list with a Retry/Cancel
		// dialog.
		if (loadSucceeded)
		{
			List<Outlet> favoriteOutlets = new ArrayList<Outlet>();
			
			if (FavoritesRepository.favorites.size() > 0)
			{
				// Add Favorites category
				for (FavoriteSellOrder order : FavoritesRepository.favorites)
				{
					Outlet outlet = order.outlet;
					
					favoriteOutlets.add(outlet);
				}
			}
			
			// Categories come from the map's key set. HashMap iteration order is unspecified, so
			// category rows have no guaranteed order.
			final HashMap<String, LinkedList<BillsPaymentOutlet>> outletListByCategory = BillsPaymentRepository.outletsByCategory;
			
			final Object[] keys = ListUtils.toList(outletListByCategory.keySet()).toArray();
			
			List<String> categoryNames = new ArrayList<String>();
			List<LinkedList<BillsPaymentOutlet>> categoryOutlets = new ArrayList<LinkedList<BillsPaymentOutlet>>();
			
            // categoryNames and categoryOutlets are filled in the same loop so index i of one
            // always matches index i of the other, which onBindViewHolder relies on.
            for (int i = 0; i < keys.length; i++) {
            	String key = (String) keys[i];
            	LinkedList<BillsPaymentOutlet> outletsOfCategory = outletListByCategory.get(key); 
                
                categoryNames.add(key);
                categoryOutlets.add(outletsOfCategory);
            }

            // Clearing before adding keeps a second call, after a retry, from duplicating rows.
            adapter.favoriteOutlets.clear();
            adapter.favoriteOutlets.addAll(favoriteOutlets);
            
            adapter.categoryNames.clear();
            adapter.categoryNames.addAll(categoryNames);
            adapter.categoryOutlets.clear();
            adapter.categoryOutlets.addAll(categoryOutlets);
            
            adapter.notifyDataSetChanged();
            
            categoryList.setVisibility(View.VISIBLE);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(BillerTypeActivity.this);
	         builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	            	 // A retry passes true so the task shows its own progress dialog and calls
	            	 // showOutlets itself once loading ends.
	            	 loadBillers(true);
	            	 errorDialog.dismiss();
	             }
	         });

	         builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	            	 errorDialog.dismiss();
					 finish();
	             }
	         });
	         
	        builder.setMessage("An error occurred while loading available billers.");
	        errorDialog = builder.create();
	        errorDialog.show();
		}
	}
	
	/**
	 * Loads the biller catalogue into BillsPaymentRepository off the UI thread. showDialog selects
	 * between the first-load path (latch) and the retry path (direct showOutlets call).
	 */
	final class LoadBillersTask extends AsyncTask<Integer, Void, Boolean>
	{
		private boolean showDialog;
		
		public LoadBillersTask(boolean showDialog)
		{
			this.showDialog = showDialog;
		}
		
		@Override
		protected void onPreExecute()
		{
			if (showDialog)
			{
				loadingDialog = ProgressDialog.show(BillerTypeActivity.this, null,
						"Loading available billers...");
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params)
		{
			// The Boolean result reports whether loading succeeded and becomes loadSucceeded.
			return BillsPaymentRepository.loadOutlets(BillerTypeActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Counting down before setting loadSucceeded is still ordered correctly. The waiting
			// thread can only queue showOutlets onto the UI thread, which runs after this callback
			// returns. On a retry the latch is already at zero, so this call has no effect.
			loadLatch.countDown();
			
			loadSucceeded = result;
			
			// On a retry nothing waits on the latch, so the task must call showOutlets directly.
			if (showDialog)
			{
				showOutlets();
			}
		}
	}
	
	final class FetchPromotionsTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			return PromotionsRepository.loadPromotions(770, BillerTypeActivity.this);
		}
		
    	@Override
    	protected void onPostExecute(Object result)
    	{
    		// loadPromotions returns a Boolean here, so the cast matches what doInBackground
    		// produced.
    		boolean success = (Boolean) result;
    		
    		if (success)
    		{
    			LinkedList<Promotion> promotions = new LinkedList<Promotion>();
    			promotions.addAll(PromotionsRepository.getPromotions());
    			
    			adapter.promotions.clear();
    			// The adapter's own list is refilled rather than replaced, so the pager adapter
    			// bound later reads the same list object.
    			adapter.promotions.addAll(promotions);
    			
    			adapter.notifyDataSetChanged();
    			// The list is shown whenever promotions succeed, independent of the latch and of
    			// the billers result.
    			categoryList.setVisibility(View.VISIBLE);
    		}
    	}
	}
	
	/**
	 * Loads bill-type favorites for the favorites row; its result is not read, it only releases
	 * the latch.
	 */
	final class FetchBillsTask extends AsyncTask
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			boolean allPagesLoaded = true;
			int page = 1;
			
			// Load favorites page by page until there is no next page or a page fails
			while (page != 0 && allPagesLoaded)
			{
				allPagesLoaded = FavoritesRepository.loadFavorites(BillerTypeActivity.this, "bills", page, 100);
				page = FavoritesRepository.nextPage;
			}
			
			return allPagesLoaded;
		}
		
    	@Override
    	protected void onPostExecute(Object result)
    	{
    		// The latch is released whatever the outcome, so a failed favorites load still lets
    		// showOutlets run with whatever FavoritesRepository holds.
    		loadLatch.countDown();
    	}
	}
	
	/**
	 * Flattens the data into rows: promotions first if any, favorites next if any, then one row
	 * per category, then one footer. Its lists are filled from outside by showOutlets and
	 * FetchPromotionsTask.
	 */
	public final class BillerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final int VIEW_TYPE_PROMOTIONS = 0;
		private final int VIEW_TYPE_FAVORITES = 1;
		private final int VIEW_TYPE_OUTLETS = 2;
		private final int VIEW_TYPE_FOOTER = 3;
		
		List<String> categoryNames;
		List<LinkedList<BillsPaymentOutlet>> categoryOutlets;
		List<Outlet> favoriteOutlets;
		LinkedList<Promotion> promotions;
		
		public BillerAdapter()
		{
			this.categoryNames = new ArrayList<String>();
			this.categoryOutlets = new ArrayList<LinkedList<BillsPaymentOutlet>>();
			this.favoriteOutlets = new ArrayList<Outlet>();
			this.promotions = new LinkedList<Promotion>();
		}
	    // Provide a reference to the views for each data item
	    // Complex data items may need more than one view per item, and
	    // you provide access to all the views for a data item in a view holder
	    public final class PromotionsViewHolder extends RecyclerView.ViewHolder {
	        public ViewPager pager;
	        
	        public PromotionsViewHolder(ViewPager v) {
	            super(v);
	            pager = v;
	        }
	    }
	    
	    public final class FooterViewHolder extends RecyclerView.ViewHolder {
	        public TextView footerText;
	        
	        public FooterViewHolder(TextView v) {
	            super(v);
	            footerText = v;
	        }
	    }

	    public final class OutletsViewHolder extends RecyclerView.ViewHolder {
	        public TextView titleView;
	        public RecyclerView outletList;
	        
	        public OutletsViewHolder(View v) {
	            super(v);
	            titleView = (TextView) v.findViewById(R.id.categoryName);
	            outletList = (RecyclerView) v.findViewById(R.id.outlets);
	        }
	    }

	    // Create new views (invoked by the layout manager)
	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	     // create a new view
	    	final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	    	RecyclerView.ViewHolder vh;
	    	
	    	// Create view holder for list item
	        final View v;
	        
	        // VIEW_TYPE_OUTLETS reaches the default branch, so category rows and the favorites row
	        // share the biller_outlets layout.
	        switch (viewType)
	        {
	        	case VIEW_TYPE_PROMOTIONS:
	        		v = (ViewPager) inflater.inflate(R.layout.biller_promotions, parent, false);
	        		vh = new PromotionsViewHolder((ViewPager) v);
	        		break;
	        		
	        	case VIEW_TYPE_FOOTER:
	        		v = (TextView) inflater.inflate(R.layout.biller_footer, parent, false);
	        		vh = new FooterViewHolder((TextView) v);
	        		break;
	        		
	        	case VIEW_TYPE_FAVORITES:
	        	default:
		        	v = inflater.inflate(R.layout.biller_outlets, parent, false);
		        	vh = new OutletsViewHolder(v);
		        	
		        	break;
	        }

	        return vh;
	    }

	    // Replace the contents of a view (invoked by the layout manager)
	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	    {
	   
	        switch (viewHolder.getItemViewType())
	        {
	        	case VIEW_TYPE_PROMOTIONS:
	        		// A new PromotionsPagerAdapter is built on every bind and reads the adapter's
	        		// promotions list directly.
	        		PromotionsViewHolder promotionHolder = (PromotionsViewHolder) viewHolder;
	        		
	        		// Hide pager content
	        		promotionHolder.pager.setVisibility(View.GONE);
	        		
	        		// Setup pager
	        		promotionHolder.pager.setClipToPadding(false);
	        		// Keeps up to three pages on each side alive, and clipToPadding false lets
	        		// neighbouring pages show at the edges.
	        		promotionHolder.pager.setOffscreenPageLimit(3);
	        		
	        		// Add margin on pages
	        		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
							.getDisplayMetrics());
					
	        		promotionHolder.pager.setPageMargin(pageMargin);
	        		
	        		// Setup page adapter
	        		PromotionsPagerAdapter pagerAdapter = new PromotionsPagerAdapter(BillerTypeActivity.this, getSupportFragmentManager());
	        		pagerAdapter.promotions = promotions;
		        	
	        		// Add adapter to pager
		        	promotionHolder.pager.setVisibility(View.VISIBLE);
		        	promotionHolder.pager.setAdapter(pagerAdapter);
		        	
		        	// A single promotion cannot be swiped
		        	if (PromotionsRepository.getPromotions().size() == 1)
		        	{
			        	promotionHolder.pager.setOnTouchListener(new View.OnTouchListener() {
			        	    @Override
			        	    public boolean onTouch(View v, MotionEvent event) {
			        	        return true;
			        	    }
			        	});
		        	}
		        	
		        	break;
	        	case VIEW_TYPE_FAVORITES:
	        		OutletsViewHolder favoriteHolder = (OutletsViewHolder) viewHolder;
	        		
	        		// Each bind creates a new layout manager and snap helper and adds largeSpacer,
	        		// so the holder is kept from being reused for another position.
	        		favoriteHolder.setIsRecyclable(false);
			        
	        		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BillerTypeActivity.this, LinearLayoutManager.HORIZONTAL, false);
		        	favoriteHolder.outletList.setLayoutManager(linearLayoutManager);
		        	
		        	new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(favoriteHolder.outletList);
		        	
		        	favoriteHolder.outletList.addItemDecoration(largeSpacer);
		        	
		        	favoriteHolder.titleView.setText("Your Favorites");
		        	
			        // Favorites hold plain Outlet objects, so onOutletClick handles them without
			        // conversion, while onBillerClick converts BillsPaymentOutlet with toOutlet.
			        CategoryOutletsAdapter favoriteOutletsAdapter = new CategoryOutletsAdapter("Favorites", favoriteOutlets, BillerTypeActivity.this);
			        favoriteOutletsAdapter.listener = new OutletClickListener() {
						@Override
						public void onBillerClick(BillsPaymentOutlet outlet)
						{
							Analytics.with(BillerTypeActivity.this).track("User Clicks Biller", new Properties().putValue("outlet_id", outlet.id));
							
							Outlet o = outlet.toOutlet();
							
							Intent intent = new Intent(BillerTypeActivity.this, CashOutAmountActivity.class);
							intent.putExtra("pin", AppSession.getInstance().pin);
							intent.putExtra("outlet", o);
							intent.putExtra("mode", 3);
							
							// Request code 1 matches onActivityResult, which closes this screen on
							// RESULT_OK.
							startActivityForResult(intent, 1);
							overridePendingTransition(R.animator.slide_in_right,
									R.animator.slide_out_left);
						}

						@Override
						public void onOutletClick(Outlet outlet)
						{
							// A separate event name lets analytics tell favorite taps from
							// category taps.
							Analytics.with(BillerTypeActivity.this).track("User Clicks Biller_Favorites", new Properties().putValue("outlet_id", outlet.id));
							
							Intent intent = new Intent(BillerTypeActivity.this, CashOutAmountActivity.class);
							intent.putExtra("pin", AppSession.getInstance().pin);
							intent.putExtra("outlet", outlet);
							intent.putExtra("mode", 3);
							
							startActivityForResult(intent, 1);
							overridePendingTransition(R.animator.slide_in_right,
									R.animator.slide_out_left);
						}
			        };
			        
			        favoriteHolder.outletList.setAdapter(favoriteOutletsAdapter);
	        		break;
	        	case VIEW_TYPE_OUTLETS:
	        		OutletsViewHolder outletHolder = (OutletsViewHolder) viewHolder;
	        		
	        		outletHolder.setIsRecyclable(false);
	        		
	        		BillerAdapter adapter = this;
	        		
	        		// Turns a list position into a category index. Example: with promotions and
	        		// favorites present, position 2 gives 2 - 1 - 1 = 0, the first category.
	        		int categoryPosition = position - (adapter.hasFavorites() ? 1 : 0) - (adapter.hasPromotions() ? 1 : 0);
	        		outletHolder.titleView.setText(adapter.categoryNames.get(categoryPosition));
		        	
		        	// use a linear layout manager
		        	LinearLayoutManager layoutManager = new LinearLayoutManager(BillerTypeActivity.this, LinearLayoutManager.HORIZONTAL, false);
		        	outletHolder.outletList.setLayoutManager(layoutManager);
		        	
					new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(outletHolder.outletList);
		        	
		        	outletHolder.outletList.addItemDecoration(largeSpacer);
		        	
					// Name and outlets come from the same index, relying on showOutlets keeping
					// both lists aligned.
					CategoryOutletsAdapter outletsAdapter = new CategoryOutletsAdapter(adapter.categoryNames.get(categoryPosition), adapter.categoryOutlets.get(categoryPosition), BillerTypeActivity.this);
					outletsAdapter.listener = new OutletClickListener() {
						@Override
						public void onBillerClick(BillsPaymentOutlet outlet)
						{
							Analytics.with(BillerTypeActivity.this).track("User Clicks Biller", new Properties().putValue("outlet_id", outlet.id));
							
							Outlet o = outlet.toOutlet();
							
							Intent intent = new Intent(BillerTypeActivity.this, CashOutAmountActivity.class);
							intent.putExtra("pin", AppSession.getInstance().pin);
							intent.putExtra("outlet", o);
							intent.putExtra("mode", 3);
							
							startActivityForResult(intent, 1);
							overridePendingTransition(R.animator.slide_in_right,
									R.animator.slide_out_left);
						}

						@Override
						public void onOutletClick(Outlet outlet)
						{
						}
					};
					        
					outletHolder.outletList.setAdapter(outletsAdapter);
	        		
	        		break;
	        	case VIEW_TYPE_FOOTER:
	        		FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
	        		footerHolder.footerText.setText("Coins.ph provides a concierge service for bill payment. Unless explicitly specified, no direct affiliation or endorsement with any provider is implied. All product and company names are trademarks of their respective holder.");
	        		
	        		break;
	        }
	    }
	    
	    @Override
	    public int getItemViewType(int position) {
	    	// Checks run in order: promotions at 0, then favorites at 1 or 0, then footer at the
	    	// last position. Any other row is a category.
	    	int dataType = VIEW_TYPE_OUTLETS;
	    	
	    	if (position == 0 && hasPromotions())
	    	{
	    		dataType = VIEW_TYPE_PROMOTIONS;
	    	}
	    	else if (((position == 1 && hasPromotions()) || (position == 0 && !hasPromotions()))
	    			&& favoriteOutlets.size() > 0)
	    	{
		    	dataType = VIEW_TYPE_FAVORITES;
	    	}
	    	else if (position == getItemCount() - 1)
	    	{
	    		dataType = VIEW_TYPE_FOOTER;
	    	}
	    	
	    	return dataType;
	    }

	    // Return the size of your dataset (invoked by the layout manager)
	    @Override
	    public int getItemCount() {
	        // One extra row is always added for the footer. Example: promotions, favorites and
	        // three categories give 1 + 1 + 3 + 1 = 6 rows, with the footer at position 5.
	        return (hasPromotions() ? 1 : 0) + (hasFavorites() ? 1 : 0) + categoryOutlets.size() + 1;
	    }
	    
	    private boolean hasPromotions()
	    {
	    	return promotions.size() > 0;
	    }

		private boolean hasFavorites()
		{
			return favoriteOutlets.size() > 0;
		}
	}
}
