/*
 * Shows a customer one teller exchange, read from the launching intent: the teller's profile,
 * rating, response time and map position, the amounts due, and the order's status. The customer
 * can cancel the order or contact the teller, depending on that status. refreshViews is the one
 * place that maps the exchange onto the views. It runs after onCreate binds every view, after a
 * successful cancel, after a pushed status change, and after a server re-check. While the activity
 * is resumed it receives status pushes from MessageReceivingService, and it forwards each
 * lifecycle callback to its MapView by hand.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.teller.TellerExchange;
import com.braletix.asia.coinslibrary.teller.TellerManager;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.gcm.MessageReceivingService;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Gets pushed status changes only between onResume and onPause, and gets onMapReady at some point
 * after getMapAsync is called in onCreate.
 */
public class CustomerOrderDetailActivity extends BaseActivity implements MessageReceivingService.TellerStatusListener, OnMapReadyCallback
{		
	private TextView		orderStatusHeader;
	private TextView		statusText;
	private View			tellerAcceptedPanel;
	private TextView		tellerNameText;
	private TextView		orderIdText;
	private TextView		cashAmountText;
	private TextView		baseAmountText;
	private TextView		cancelText;
	private TextView		descriptionText;
	private RatingBar		ratingBar;
	private TextView		ratingCountText;
	/**
	 * Holds whichever confirmation or retry dialog is showing; the button handlers dismiss or
	 * cancel through this field rather than their callback argument, so it must point at the
	 * dialog that is currently on screen.
	 */
	Dialog 					dialog;
	/**
	 * Starts as the intent's "exchange" extra; only CheckOrdersTask replaces it, and its status
	 * decides nearly every visibility and label set in refreshViews.
	 */
	private TellerExchange 	exchange;
	private View			contactPanel;
	private RoundedImageView profileImage;
	private ImageButton 	callButton;
	private ImageButton 	messageButton;
	private TextView		responseText;
	private TextView		lastActiveText;
	private TextView		orderDateText;
	private View			tellerDetailsView;
	private TextView		tellerNameLocationText;
	private MapView 		mapView;
	/**
	 * Null until onMapReady runs.
	 */
	private GoogleMap		map;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_order_detail);
        Analytics.with(this).track("CustomerOrderDetailActivity");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Order Details");
        // The font span covers the whole title, from 0 to its length; refreshViews later rebuilds
        // the title the same way.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);        
        // refreshViews and onMapReady read this object and its offer with no null checks, so
        // whoever launches this activity must supply the "exchange" extra.
        exchange = (TellerExchange)getIntent().getSerializableExtra("exchange");
        mapView = (MapView) findViewById(R.id.tellerLocationMapView);
        // The saved state is handed to the MapView before getMapAsync; from here on each lifecycle
        // method below passes its event on to the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        
		try
		{
			// Any failure here is only printed, so the screen still opens without map
			// initialisation.
			MapsInitializer.initialize(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}    	
        
        statusText = (TextView)findViewById(R.id.orderStatusText);
        tellerAcceptedPanel = findViewById(R.id.tellerAcceptedPanel);
        tellerNameText = (TextView)findViewById(R.id.tellerNameText);
        orderIdText = (TextView)findViewById(R.id.orderIdText);
        baseAmountText = (TextView)findViewById(R.id.baseAmountText);
        cancelText = (TextView)findViewById(R.id.cancelText);
        contactPanel = findViewById(R.id.contactPanel);
		profileImage = (RoundedImageView)findViewById(R.id.profileImage);        
        descriptionText = (TextView)findViewById(R.id.descriptionText);
        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        ratingCountText = (TextView)findViewById(R.id.ratingCount);
        callButton = (ImageButton)findViewById(R.id.callButton);
        messageButton = (ImageButton)findViewById(R.id.messageButton);
        responseText = (TextView)findViewById(R.id.responseText);
        lastActiveText = (TextView)findViewById(R.id.lastActiveText);
        cashAmountText = (TextView)findViewById(R.id.cashAmountText);
        orderDateText = (TextView)findViewById(R.id.orderDateText);
        tellerDetailsView = findViewById(R.id.tellerDetailsView);
        orderStatusHeader = (TextView)findViewById(R.id.orderStatusHeader);
        tellerNameLocationText = (TextView)findViewById(R.id.tellerNameLocationText);
        // Must come after every findViewById above, since refreshViews writes to all of these
        // views.
        refreshViews();
                
        cancelText.setOnClickListener(new View.OnClickListener()
        {
			@Override public void onClick(View v)
			{
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomerOrderDetailActivity.this);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
					@Override public void onClick(DialogInterface dialog, int which)
					{
        				// Closes the confirmation before the task starts; CancelOrderTask then
        				// shows its own progress dialog.
        				CustomerOrderDetailActivity.this.dialog.dismiss();
        				new CancelOrderTask().execute();
					}
				});
                builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
					@Override public void onClick(DialogInterface dialog, int which)
					{
						CustomerOrderDetailActivity.this.dialog.dismiss();
					}
				});
                builder.setMessage(getString(R.string.confirm_cancel_order));
                CustomerOrderDetailActivity.this.dialog = builder.create();
                CustomerOrderDetailActivity.this.dialog.show();
			}
		});    
    }
    
    /**
     * Rebinds every view from the current exchange and can be called again on the same instance;
     * each call replaces the call and message click listeners and rebuilds the action bar title.
     */
    public void refreshViews()
    {
    	// isActive alone decides whether the cancel link and the contact buttons are shown.
    	if (exchange.isActive())
    	{
    		cancelText.setVisibility(View.VISIBLE);
    		contactPanel.setVisibility(View.VISIBLE);
            // While the status is customer_initiated, both contact buttons only show a notice bar
            // instead of opening the dialer or messaging.
            if (exchange.status.equals("customer_initiated"))
            {
	            callButton.setOnClickListener(new View.OnClickListener()
	        	{
					@Override public void onClick(View v)
					{
						MessageBar messageBar = MessageBar.make(CustomerOrderDetailActivity.this, getResources().getString(R.string.tellercontact_unavailable), MessageBar.STYLE_NOTICE);
						messageBar.show();
					}
				});
	            
	            messageButton.setOnClickListener(new View.OnClickListener()
	        	{
					@Override public void onClick(View v)
					{
						MessageBar messageBar = MessageBar.make(CustomerOrderDetailActivity.this, getResources().getString(R.string.tellercontact_unavailable), MessageBar.STYLE_NOTICE);
						messageBar.show();
					}
				});            	
            }
            else
            {
	            callButton.setOnClickListener(new View.OnClickListener()
	        	{
					@Override public void onClick(View v)
					{
						// call the teller
		    			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", exchange.offer.phoneNumber, null));
		    			startActivity(intent);
					}				
				});
	            
	            messageButton.setOnClickListener(new View.OnClickListener()
	        	{
					@Override public void onClick(View v)
					{
						// send message to teller
				        Intent smsIntent = new Intent(Intent.ACTION_VIEW);	        	    
				        // This MIME type picks the messaging app, and the "address" extra fills in
				        // the teller's number.
				        smsIntent.setType("vnd.android-dir/mms-sms");
				        smsIntent.putExtra("address", exchange.offer.phoneNumber);
				        startActivity(smsIntent);
					}
				});            	
            }

    	}
    	else
    	{
    		// The cancel link and the contact panel are hidden here.
    		cancelText.setVisibility(View.GONE);
    		contactPanel.setVisibility(View.GONE);
    	}
    	
    	// set the teller response time
    	String avgResponse = ContactValidator.formatDuration(exchange.offer.responseTimeInSeconds * 1000L);
		// avgResponse came from seconds multiplied by 1000L; the long literal keeps the product in
		// long arithmetic, so for example 90 seconds becomes 90000 ms before formatDuration.
		responseText.setText("Avg Response: " + avgResponse);
    	
		// set the last active date
    	try
    	{
	        // Reads the date as a calendar day in UTC; DateFormat.parse(String) reads from the
	        // start of the string, so any text after the date part is ignored.
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	        Date removeAtDate = dateFormat.parse(exchange.offer.lastActiveDate);
	        dateFormat.setTimeZone(TimeZone.getDefault());
	        // With DAY_IN_MILLIS as the minimum unit and WEEK_IN_MILLIS as the cutoff, a date
	        // within the last week comes out relative with a time appended, such as "2 days ago,
	        // 0:00", and the split below keeps only "2 days ago".
	        String dateStr = "" + DateUtils.getRelativeDateTimeString(this, removeAtDate.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
	        if (dateStr.contains(","))
	        {
	        	// if it contains a time string, remove it
	        	dateStr = dateStr.split(",")[0];
	        }
			lastActiveText.setText("Last Active: " + dateStr);
    	}
    	catch(Exception ex)
    	{
    		// Any failure, including a null or badly formed lastActiveDate, shows a dash instead.
    		lastActiveText.setText("Last Active: -");
    	}    	
		
		// load the profile image
		if (exchange.offer.facebookId != null && !exchange.offer.facebookId.equals("null"))
		{
			ImageLoader imgLoader = new ImageLoader(CustomerOrderDetailActivity.this);
			imgLoader.load("https://graph.facebook.com/" + exchange.offer.facebookId + "/picture/?height=300&width=300", profileImage, R.drawable.profile);
		}
		
        // Uses grouping and at most two decimals, so 1234567.891 formats as "1,234,567.89".
        DecimalFormat df = new DecimalFormat("#,###,###.##");
       		
		// names[0] is the first space-separated word, or the whole name when it has no space.
		String[] names = exchange.offer.name.split(" ");
		
		tellerNameText.setText(exchange.offer.name);
		tellerNameLocationText.setText(names[0] + "'s location:");
		// The id must have at least seven characters, or substring throws before any of the fields
		// below are set.
		orderIdText.setText("order #" + exchange.id.substring(0, 7));
		
		// set the order date
    	try
    	{
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	        Date removeAtDate = dateFormat.parse(exchange.createdAt);
	        dateFormat.setTimeZone(TimeZone.getDefault());
	        String dateStr = "" + DateUtils.getRelativeDateTimeString(this, removeAtDate.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
	        if (dateStr.contains(","))
	        {
	        	// if it contains a time string, remove it
	        	dateStr = dateStr.split(",")[0];
	        }
	        orderDateText.setText("placed " + dateStr);
    	}
    	catch(Exception ex)
    	{
    		// When the creation date cannot be parsed, the label is cleared rather than left
    		// stale.
    		orderDateText.setText("");
    	}    	
		
		// stripTrailingZeros drops trailing zeros before formatting, so an amount of 500.00 shows
		// as "500".
		cashAmountText.setText("Total Due: " + df.format(exchange.cashAmount.stripTrailingZeros()) + " " + exchange.cashCurrency);
				
		// Both fee parts are added together, so a flat fee of 10 plus a percentage part of 5.5
		// shows as a 15.5 teller fee next to the base amount, in cashCurrency.
		BigDecimal fees = exchange.feeAmount.add(exchange.computedFeePercentageAmount);		
		baseAmountText.setText(df.format(exchange.baseAmount.stripTrailingZeros()) + " " + exchange.cashCurrency + " + " + df.format(fees.stripTrailingZeros()) + " " + exchange.cashCurrency + " teller fee");
		descriptionText.setText(exchange.offer.description);
		ratingBar.setRating((float)exchange.offer.rating);
		ratingCountText.setText("(" + exchange.offer.feedbackCount + ")");

        // The title stays "Order Details" unless one of the two status branches below replaces it.
        ActionBar actionBar = getSupportActionBar();
        SpannableString s = new SpannableString("Order Details");
        
        if (exchange.status.equals("teller_approved"))
        {
            s = new SpannableString("Request Accepted");
            orderStatusHeader.setText(names[0] + " accepted your request");
            statusText.setText("You may now contact " + names[0] + " directly to complete your deposit");
            tellerAcceptedPanel.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the layout space of the teller details, while the other branches use
            // GONE for the accepted panel.
            tellerDetailsView.setVisibility(View.INVISIBLE);
        }
        else if (exchange.status.equals("customer_initiated"))
        {
            s = new SpannableString("Contacting Teller");
            orderStatusHeader.setText(getString(R.string.cv_customer_initiated_header));
            statusText.setText(getString(R.string.cv_customer_initiated));
            tellerAcceptedPanel.setVisibility(View.GONE);
            tellerDetailsView.setVisibility(View.VISIBLE);
        }
        else
        {
        	// The header is the raw status with underscores turned into spaces, so
        	// "teller_declined" goes to formatLabel as "teller declined".
        	orderStatusHeader.setText(ContactValidator.formatLabel(exchange.status.replace('_', ' ')));
        	tellerDetailsView.setVisibility(View.VISIBLE);
            tellerAcceptedPanel.setVisibility(View.GONE);
            // Four known statuses are mapped to string resources below; any other status is shown
            // as the raw value.
            String status = exchange.status;
    		if(status.equalsIgnoreCase("customer_canceled"))
    		{
    			status = getString(R.string.cv_customer_canceled);
    		}
    		else if(status.equalsIgnoreCase("teller_canceled"))
    		{
    			status = getString(R.string.cv_teller_canceled);
    		}
    		else if(status.equalsIgnoreCase("teller_declined"))
    		{
    			status = getString(R.string.cv_teller_declined);
    	    }
            else if(status.equalsIgnoreCase("released"))
            {
                status = getString(R.string.released);
            	// A released exchange whose timezone is null or the text "null" hands off to the
            	// rating screen, passing the session pin, the exchange and role 0.
            	if (exchange.status.equals("released") && 
            		(exchange.timezone == null || exchange.timezone.trim().equals("null")))
            	{
            		// Launch the rate your transaction activity
	    	        Intent intent = new Intent(CustomerOrderDetailActivity.this, RateTransactionActivity.class);
	    	        intent.putExtra("pin", AppSession.getInstance().pin);
	    	        intent.putExtra("exchange", exchange);
	    	        intent.putExtra("role", 0);
	    	        startActivityForResult(intent, 0);                		
	    	        // Finishes right after starting the rating screen, so this screen is no longer
	    	        // in the back stack behind it.
	    	        finish();
            	}
            }
            statusText.setText(status);
        }
        
        // create typeface for text
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
        actionBar.setTitle(s);    	
    }

    /**
     * Disables scrolling and places the ic_teller marker at the teller's offer coordinates;
     * moveCamera centres on it at once, so the animations then start there and end at zoom level
     * 14.
     */
    @Override
    public void onMapReady(GoogleMap map) 
	{
		this.map = map;
		this.map.getUiSettings().setScrollGesturesEnabled(false);
		
		double latitude = exchange.offer.latitude;
		double longitude = exchange.offer.longitude;
				
		LatLng mapUserLocation = new LatLng(latitude, longitude); 		
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(mapUserLocation);		
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_teller));
		this.map.addMarker(markerOptions);
		CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(mapUserLocation);
		this.map.moveCamera(cameraPosition);
		this.map.animateCamera(cameraPosition);					
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
		this.map.animateCamera(zoom);
	}       
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
	        // The action bar's up arrow just closes this screen.
	        case android.R.id.home:
	        {
	            this.finish();
	            return true;
	        }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Raw AsyncTask: onPreExecute shows a progress dialog on the UI thread, doInBackground asks
     * the exchange to change to customer_canceled as the customer, and onPostExecute rebinds the
     * views or shows the exchange's error message.
     */
    final class CancelOrderTask extends AsyncTask
    {
    	ProgressDialog progressDialog;
    	@Override protected Object doInBackground(Object... params)
    	{
			return exchange.refresh("customer_canceled", "customer");
    	}

		@Override protected void onPostExecute(Object response)
		{
			// The background result must be a non-null Boolean, because the if below unboxes it.
			Boolean success = (Boolean)response;
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}			
			
			if (success)
			{
				refreshViews();
			}
			else
			{
				MessageBar messageBar = MessageBar.make(CustomerOrderDetailActivity.this, exchange.errorMessage, MessageBar.STYLE_ERROR);
				messageBar.show();
			}
		}
    	@Override protected void onPreExecute()
    	{
    		progressDialog = ProgressDialog.show(CustomerOrderDetailActivity.this, null, "Loading...");
    	}
    }
    
    @Override protected void onStart()
    {
        super.onStart();
        mapView.onStart();
    }
    
    @Override public void onPause()
    {
        // Clearing the listener before pausing means pushes that arrive while the screen is not in
        // front are not delivered here; onResume registers it again.
        MessageReceivingService.setTellerStatusListener(null);
        mapView.onPause();
        super.onPause();	
    }
    
    @Override public void onResume()
    {
        super.onResume();
        mapView.onResume();
        MessageReceivingService.setTellerStatusListener(this);
    }
    
    @Override protected void onStop()
	{
        mapView.onStop();
        super.onStop();
    }
	
	@Override public void onDestroy()
	{
	    super.onDestroy();
	    mapView.onDestroy();
	}
	
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mapView.onLowMemory();
	}   
    
	@Override
	public final void onTellerStatusChanged(String status)
	{
		// These four statuses are written straight into the exchange and shown at once; any other
		// status starts a server re-check through checkExistingOrders.
		if (status.equals("customer_canceled") || 
			status.equals("teller_canceled") ||
			status.equals("teller_declined") ||
			status.equals("released"))
		{
			// refresh this view to the status
			exchange.status = status;
			refreshViews();
		} 
		else
		{
			checkExistingOrders();
		}
	}
    
	/**
	 * On Honeycomb and later the task runs on the thread pool instead of the serial default
	 * executor; the 0 argument is ignored by doInBackground.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void checkExistingOrders()
	{
        CheckOrdersTask task = new CheckOrdersTask();
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
             task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
		else 
		{
			task.execute();
		}		
	}	    

    final class CheckOrdersTask extends AsyncTask
    {    	
    	ProgressDialog progressDialog;
    	
    	@Override protected Object doInBackground(Object... params)
    	{
    		// Returns a success flag; on success TellerManager's currentExchange holds the fetched
    		// exchange, which onPostExecute reads.
    		return TellerManager.getInstance().checkExistingOrder();
    	}
    	
		@Override protected void onPreExecute()
		{
            progressDialog = ProgressDialog.show(CustomerOrderDetailActivity.this, null, "Checking for existing orders...");
		}
		
		@Override protected void onPostExecute(Object response)
		{
			Boolean success = (Boolean)response;
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			if (success)
			{
				// This local shadows the activity's field; the field is only replaced in the else
				// branch, because the other branch finishes the activity.
				TellerExchange exchange = TellerManager.getInstance().currentExchange;
				
				if (exchange.status.equals("released") && 
					(exchange.timezone == null || exchange.timezone.trim().equals("null")))
				{
					// Launch the rate your transaction activity
		    	    Intent intent = new Intent(CustomerOrderDetailActivity.this, RateTransactionActivity.class);
		    	    intent.putExtra("pin", AppSession.getInstance().pin);
		    	    intent.putExtra("exchange", exchange);
		    	    intent.putExtra("role", 0);
		    	    startActivityForResult(intent, 0);    	                 		
		    	    finish();
				}		
				else
				{
					// reset the exchange
					CustomerOrderDetailActivity.this.exchange = TellerManager.getInstance().currentExchange;
					refreshViews();
				}				
			}
			else
			{
                // On failure a dialog shows TellerManager's error message; Retry starts a fresh
                // check, whose progress dialog appears first, and then cancels this dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomerOrderDetailActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                {
					@Override public void onClick(DialogInterface dialog, int which)
					{
						CustomerOrderDetailActivity.this.checkExistingOrders();
						CustomerOrderDetailActivity.this.dialog.cancel();
					}
				});
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
					@Override public void onClick(DialogInterface dialog, int which)
					{
						CustomerOrderDetailActivity.this.dialog.cancel();
					}
				});
                builder.setMessage("Error :" + TellerManager.getInstance().errorMessage);
                CustomerOrderDetailActivity.this.dialog = builder.create();
                CustomerOrderDetailActivity.this.dialog.show();			
			}
		}
    }      
}
