/*
 * Shows one redemption of a red envelope, passed in as the serializable extra "redemption". It
 * displays the sender, message, formatted amount, how many envelopes were opened and how fast,
 * plus a list of the envelope's redemptions. On open the sender image spins once, and then the
 * profile image loads and the amount shimmers. A quick second tap on the image replays this
 * effect. The blockchain link either opens a transaction page directly or first looks up the
 * wallet entry with FetchBlockchainLinkTask.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import com.braletix.asia.coinslibrary.WalletEntry;
import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelopeRedemption;
import com.braletix.asia.coinslibrary.utils.DateParser;
import app.ui.BaseActivity;
import com.braletix.coinsapp.adapters.RedemptionListAdapter;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.segment.analytics.Analytics;

import java.text.DecimalFormat;
import java.util.Date;

public class RedEnvelopeRedemptionDetailsActivity extends BaseActivity {

  private RedEnvelopeRedemption redemption;
  private RoundedImageView senderImage;
  private RotateAnimation envelopeSpinAnimation;
  /**
   * Set to true on every tap of the sender image and cleared 400 ms later. A tap that finds it
   * still true counts as a double tap.
   */
  private boolean tapPending;
  ShimmerTextView amountText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_red_envelope_redemption_details);

    Analytics.with(this).track("RedEnvelopeRedemptionDetailsActivity");

    redemption = (RedEnvelopeRedemption) getIntent().getSerializableExtra("redemption");

    senderImage = (RoundedImageView) findViewById(R.id.senderImage);

    final TextView headerText = (TextView) findViewById(R.id.headerText);
    final TextView messageText = (TextView) findViewById(R.id.messageText);
    amountText = (ShimmerTextView) findViewById(R.id.amountText);
    final TextView envelopesOpenedText = (TextView) findViewById(R.id.envelopesOpenedText);
    final TextView blockchainLink = (TextView) findViewById(R.id.blockchainLink);

    final ImageView backArrowImage = (ImageView) findViewById(R.id.backArrowImage);
    final ImageView shareImage = (ImageView) findViewById(R.id.shareImage);

    RippleUtils.setRippleColor(backArrowImage, getResources().getColor(R.color.white));
    RippleUtils.setRippleColor(shareImage, getResources().getColor(R.color.white));

    backArrowImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            finish();
          }
        }, 100);
      }
    });

    shareImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            // Shares the envelope's short URL as plain text through the system chooser.
            String message = redemption.redEnvelope.shortUrl;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(intent, "Share using"));
          }
        }, 100);
      }
    });

    blockchainLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Link sources are tried in order: status is used directly as the transaction id,
        // updatedAt is looked up in the background to get one, and note is opened as a URL. If all
        // three are null the tap does nothing.
        if (redemption.status != null) {
          String url = "https://blockchain.info/tx/" + redemption.status;
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url));
          startActivity(i);
        } else if (redemption.updatedAt != null) {
          new FetchBlockchainLinkTask().execute(redemption.updatedAt);
        } else if (redemption.note != null) {
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(redemption.note));
          startActivity(i);
        }
      }
    });

    ListView redemptionList = (ListView) findViewById(R.id.redemptionList);
    final RedemptionListAdapter adapter = new RedemptionListAdapter(this, redemption.redEnvelope);
    redemptionList.setAdapter(adapter);

    // One full turn about the image's centre, since both pivots are 0.5 of the view's own size.
    envelopeSpinAnimation = new RotateAnimation(0f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    envelopeSpinAnimation.setInterpolator(new LinearInterpolator());

    //Spin once without repeating
    envelopeSpinAnimation.setRepeatCount(0);
    envelopeSpinAnimation.setDuration(1000);

    final Shimmer shimmer = new Shimmer();

    senderImage.startAnimation(envelopeSpinAnimation);

    // Runs 1200 ms after the 1000 ms spin started. It clears the animation, loads the sender's
    // profile image, and shimmers the amount until the inner callback cancels it at 2200 ms.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        senderImage.setAnimation(null);
        new ImageLoader(RedEnvelopeRedemptionDetailsActivity.this).load(redemption.redEnvelope.senderProfileImageUrl, senderImage, R.drawable.ic_redenvelope);
        shimmer.start(amountText);

        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            shimmer.cancel();
          }
        }, 1000);
      }
    }, 1200);

    headerText.setText(redemption.redEnvelope.senderName + "'s Red Envelope");
    messageText.setText(redemption.redEnvelope.message);

    // For example, 1234.5 shows as "1,234.50" and 0.5 as "0.50", since one integer digit is
    // required.
    DecimalFormat amountFormatter = new DecimalFormat("#,###,##0.00");
    amountText.setText(redemption.currency + " " + amountFormatter.format(redemption.amount));

    String openedDurationText = "";

    // The duration suffix is added only when the envelope has a completion time. If parsing fails,
    // the error is logged and the suffix stays empty, so the text ends at "opened".
    if (redemption.redEnvelope.completedAt != null) {
      long openedDuration;
      try {
        Date completedDate = DateParser.parse(redemption.redEnvelope.completedAt);
        Date startedDate = DateParser.parse(redemption.redEnvelope.createdAt);
        openedDuration = completedDate.getTime() - startedDate.getTime();

        openedDurationText = " in " + ContactValidator.formatDuration(openedDuration);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // For example, 1 redemption reads "1 envelope opened" and 3 read "3 envelopes opened" plus any
    // duration suffix.
    envelopesOpenedText.setText(redemption.redEnvelope.redemptions.length + " "
      + ((redemption.redEnvelope.redemptions.length == 1) ? "envelope" : "envelopes") + " opened" + openedDurationText);

    // The first tap only arms the window, and a second tap while tapPending is true replays the
    // effect. Earlier 400 ms resets are never cancelled, so with taps at 0 and 300 ms the flag
    // still clears at 400 ms.
    senderImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        if (tapPending) {
          senderImage.startAnimation(envelopeSpinAnimation);

          final Shimmer shimmer = new Shimmer();

          // The replay only spins and shimmers with the same timing as on open; it does not reload
          // the profile image.
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              shimmer.start(amountText);

              new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                  shimmer.cancel();
                }
              }, 1000);
            }
          }, 1200);
        }

        tapPending = true;

        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            tapPending = false;
          }
        }, 400);
      }
    });
  }

  /**
   * Looks up a wallet entry by the id given to execute and opens its blockchain transaction page.
   * A loading dialog shows during the lookup.
   */
  final class FetchBlockchainLinkTask extends AsyncTask<String, Integer, WalletEntry> {
    ProgressDialog progressDialog;

    @Override
    protected final WalletEntry doInBackground(String... params) {
      // params[0] is the redemption's updatedAt value from the link click handler.
      return WalletEntry.fetchEntry(params[0], RedEnvelopeRedemptionDetailsActivity.this);
    }

    @Override
    protected final void onPostExecute(WalletEntry entry) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // A null entry means the lookup failed, so an error-styled message is shown instead of
      // opening a page.
      if (entry != null) {
        String url = "https://blockchain.info/tx/" + entry.txId;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      } else {
        MessageBar.make(RedEnvelopeRedemptionDetailsActivity.this, "Failed to get Blockchain link, please check your internet connection.", MessageBar.DEFAULT_DURATION).setErrorStyle().show();
      }
    }

    @Override
    protected final void onPreExecute() {
      progressDialog = ProgressDialog.show(RedEnvelopeRedemptionDetailsActivity.this, null, "Loading...");
    }
  }
}
