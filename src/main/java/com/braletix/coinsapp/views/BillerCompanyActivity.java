/*
 * Lists the billers of one category, picked by the "outletType" intent extra, from the shared
 * BillsPaymentRepository.outletsByCategory map. Tapping a biller opens CashOutAmountActivity with
 * request code 1. When that screen returns RESULT_OK, this screen passes RESULT_OK on to its own
 * caller and finishes, so a completed payment closes both screens. This screen loads nothing
 * itself, so the repository must already be filled when it opens.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.billspayment.BillsPaymentOutlet;
import com.braletix.asia.coinslibrary.billspayment.BillsPaymentRepository;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import app.ui.BaseActivity;
import com.braletix.coinsapp.adapters.OutletListAdapter;
import com.braletix.coinsapp.utils.ListUtils;
import com.segment.analytics.Analytics;

import java.util.ArrayList;

public class BillerCompanyActivity extends BaseActivity
{
	private OutletListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out_oulets);
        
        Analytics.with(this).track("BillerCompanyActivity");
        
        ActionBar actionBar = getSupportActionBar();
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        SpannableString s = new SpannableString("Pay Bills");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        actionBar.setTitle(s);
        
        TextView chooseOutletTitle = (TextView) findViewById(R.id.chooseOutletTitle);
        chooseOutletTitle.setText("Choose Biller");
        
        ListView outletList = (ListView) findViewById(R.id.outletList);
        String outletType = getIntent().getStringExtra("outletType");
        
        // Populate the biller list
        adapter = new OutletListAdapter(this);
        // Reads the category straight from the shared static map, so the list shows whatever the
        // repository holds at creation time.
        adapter.items = (ArrayList) ListUtils.toList(BillsPaymentRepository.outletsByCategory.get(outletType));
        
        outletList.setAdapter(adapter);
        
        outletList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The footer added below is also a list row, at position getCount(). Taps on it
				// are dropped here so getItem is never asked for a position past the data.
				if (position >= adapter.getCount())
				{
					return;
				}
				Outlet outlet = ((BillsPaymentOutlet) adapter.getItem(position)).toOutlet();
				
				Intent intent = new Intent(BillerCompanyActivity.this, CashOutAmountActivity.class);
				intent.putExtra("pin", AppSession.getInstance().pin);
				intent.putExtra("outlet", outlet);
				intent.putExtra("mode", 3);
				
				// Request code 1 is the one onActivityResult checks to pass a successful payment
				// back up.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.animator.slide_in_right,
						R.animator.slide_out_left);
			}
		});
        
        LayoutInflater inflater = getLayoutInflater();
        View footerView = inflater.inflate(R.layout.footer_pay_bills, null);
        
        outletList.addFooterView(footerView);
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean handled = true;
	    
	    switch(item.getItemId())
	    {
	    	// Respond to the action bar's Up/Home button
		    case android.R.id.home:
		        finish();
		        // Up uses the reverse slide, mirroring the slide-in-right used when the amount
		        // screen opens.
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		        break;
		    default:
		        handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		
		// The animation is set after finishing so the closing transition slides the screen out to
		// the right.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			case 1:
				if (resultCode == RESULT_OK)
				{
					// No data is attached; only the OK status travels back so the caller can close
					// too.
					setResult(RESULT_OK, null);
					finish();
				}
				
				break;
			default:
				break;
		}
	}
}
