/*
 * Runs the settings screen and ties it to the shared preferences and to in-app billing. The
 * "quality", "startsearch" and "premium" preferences set up the views and are written back through
 * one shared editor, with a commit after each change. On creation a billing connection is opened;
 * once it is ready, existing purchases decide whether premium is granted or cleared. Tapping the
 * upgrade row looks up the "premium" product and launches its purchase flow, whose outcome returns
 * through onPurchasesUpdated to handlePurchase. The remaining rows open web pages or store
 * listings through VIEW intents.
 */
package com.nortaro.gifmaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Holds the most recently built quality dialog, so the delayed runnable in showQualityDialog
     * can dismiss it. Each call to showQualityDialog replaces it.
     */
    AlertDialog dialog;
    SharedPreferences prefs;
    /**
     * Created once in onCreate and shared by every writer in this class. Each write is followed by
     * commit, which saves synchronously before returning.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Set to this activity in onCreate, for inner listeners that need a Context.
     */
    Context context;
    BillingClient billingClient;
    /**
     * Receives the first one-time purchase found when the billing connection is set up.
     */
    Purchase purchase;
    /**
     * The upgrade row. grantPremium hides it, so it has to be assigned before grantPremium runs.
     */
    LinearLayout upgradeLayout;

    private void showQualityDialog(){
        // Default 1 when nothing is stored. The stored value is also the checked index of the list
        // below, so 0, 1 and 2 map to its three items in order.
        final int quality = prefs.getInt("quality", 1);

        // Item order fixes the stored values: 0 is low at 240p and 10fps, 1 is medium at 360p and
        // 15fps, and 2 is high at 480p and 20fps.
        CharSequence[] items = new CharSequence[] {getString(R.string.low)+" (240p) 10fps", getString(R.string.medium)+" (360p) 15fps", getString(R.string.hight)+" (480p) 20fps"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.gif_quality));
        builder.setSingleChoiceItems(items, quality, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        prefsEditor.putInt("quality", 0);
                        updateQualityText(0);
                        break;
                    case 1:
                        prefsEditor.putInt("quality", 1);
                        updateQualityText(1);
                        break;
                    case 2:
                        prefsEditor.putInt("quality", 2);
                        updateQualityText(2);
                        break;
                }
                // One commit covers whichever case ran. An index outside 0 to 2 puts nothing, so
                // the stored quality stays as it was.
                prefsEditor.commit();
                // The dialog stays open 500 ms after a choice and is then dismissed through the
                // field, which points at the dialog created below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SettingsActivity.this.dialog.dismiss();
                    }
                }, 500);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the label as the quality title followed by the level name in parentheses; for
     * example, 2 gives the title plus the high name. A value outside 0 to 2 leaves the text
     * unchanged.
     */
    private void updateQualityText(int quality) {
        TextView tv = findViewById(R.id.qltytxt);
        switch(quality){
            case 0:
                tv.setText(getString(R.string.gif_quality)+" ("+getString(R.string.low)+")");
                break;
            case 1:
                tv.setText(getString(R.string.gif_quality)+" ("+getString(R.string.medium)+")");
                break;
            case 2:
                tv.setText(getString(R.string.gif_quality)+" ("+getString(R.string.hight)+")");
                break;
        }
    }

    /**
     * Resets only the stored flag; unlike grantPremium, it does not show the upgrade row again on
     * this screen.
     */
    private void clearPremium(){
        prefsEditor.putBoolean("premium", false);
        prefsEditor.commit();
    }
    /**
     * Saves the flag first, then hides the upgrade row so the screen matches the stored state.
     */
    private void grantPremium(){
        prefsEditor.putBoolean("premium", true);
        prefsEditor.commit();
        upgradeLayout.setVisibility(View.GONE);
    }

    /**
     * Works in two asynchronous steps: the product details are queried, and only then is the first
     * returned entry passed to launchBillingFlow. The purchase outcome arrives later in
     * onPurchasesUpdated, not here.
     */
    private void launchPurchaseFlow() {
        // Query the premium item and launch the purchase flow for it
        List<String> skuList = new ArrayList<>();
        skuList.add("premium");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The type "inapp" looks the id up as a one-time product, not as a subscription.
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // 0: OK
                        if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
                            // An OK response may still carry a null or empty list. That case shows
                            // a toast instead of launching a flow.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                                billingClient.launchBillingFlow( SettingsActivity.this, flowParams);
                            }
                            else{
                                Toast.makeText(getApplicationContext(),"Purchase Item not Found",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext()," Error "+billingResult.getDebugMessage() ,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Handles three outcomes. OK with a list passes each purchase to handlePurchase.
     * ITEM_ALREADY_OWNED re-reads owned one-time products and subscriptions and handles each one.
     * Any other code except USER_CANCELED shows the debug message. For example, OK with a null
     * list fails the first two tests and ends in the error toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult  billingResult, List<Purchase> purchases) {
        // response codes: 0 OK, 7 item already owned, 1 user canceled
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Both product types are read because the already-owned item may be of either type.
            List<Purchase> alreadyPurchases = billingClient.queryPurchases("inapp").getPurchasesList();
            for (Purchase purchase : alreadyPurchases) {
                handlePurchase(purchase);
            }

            List<Purchase> alreadySubscriptions = billingClient.queryPurchases("subs").getPurchasesList();
            for (Purchase purchase : alreadySubscriptions) {
                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(),"Error "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Maps the purchase state onto the premium flag. PURCHASED grants premium, after sending an
     * acknowledgment if one is still needed. PENDING only shows a toast and leaves the flag as it
     * was. UNSPECIFIED_STATE clears the flag; any other state changes nothing.
     */
    void handlePurchase(Purchase purchase) {
        Log.e("GIFMAKER",  "handlePurchase state: "+purchase.getPurchaseState());
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState==Purchase.PurchaseState.PURCHASED) {
            // The acknowledgment is sent only while the purchase is not yet acknowledged. The
            // grant below does not wait for its response, and a non-OK response is not acted on.
            if (!purchase.isAcknowledged()) {
                Log.e("GIFMAKER",  "vamos a hacer el acknowledgment");
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                            Log.e("GIFMAKER",  "acknowledgment response: "+billingResult.getResponseCode());
                        }
                    }
                });
                // The toast appears only for purchases not yet acknowledged, so a purchase found
                // again later grants premium without it.
                Toast.makeText(context, "You're PRO now!", Toast.LENGTH_LONG).show();
            }
            // Runs for every purchased state, acknowledged or not, so reopening the screen with an
            // existing purchase grants the flag again and hides the upgrade row.
            grantPremium();
        } else if (purchaseState==Purchase.PurchaseState.PENDING) {
            Toast.makeText(this, "purchase_pending", Toast.LENGTH_SHORT).show();
        } else if (purchaseState==Purchase.PurchaseState.UNSPECIFIED_STATE) {
            clearPremium();
            Toast.makeText(getApplicationContext(),"Purchase Status Unknown",Toast.LENGTH_SHORT).show();
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        context = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Every click handler and billing callback below writes through this single editor.
        prefsEditor = prefs.edit();
        int quality = prefs.getInt("quality", 1);
        // The row text is filled from the stored quality before any dialog is opened, with the
        // same default of 1 that showQualityDialog uses.
        updateQualityText(quality);

        // This activity is the purchases listener, so results of flows launched here arrive in
        // onPurchasesUpdated. enablePendingPurchases lets purchases reach the PENDING state that
        // handlePurchase handles.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();


        // Existing purchases are checked only after setup reports OK, so a failed setup leaves the
        // stored premium flag untouched.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    List<Purchase> listProdPurchase = billingClient.queryPurchases("inapp").getPurchasesList();
                    List<Purchase> listSubsPurchase = billingClient.queryPurchases("subs").getPurchasesList();
                    // Only the first one-time purchase is examined, and subscriptions are checked
                    // only when there are none. For example, one one-time purchase plus one
                    // subscription leads to a single handlePurchase call for the one-time
                    // purchase.
                    if(listProdPurchase != null && listProdPurchase.size() > 0) {
                        purchase = listProdPurchase.get(0);
                        Log.e("GIFMAKER",  "hay purchase");
                        handlePurchase(listProdPurchase.get(0));
                    }
                    else if( listSubsPurchase != null && listSubsPurchase.size() > 0) {
                        Log.e("GIFMAKER",  "hay subscripcion");
                        handlePurchase(listSubsPurchase.get(0));
                    }
                    else{
                        //no hay compra ni suscripcion: se quita el premium guardado
                        clearPremium();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // The disconnect is only logged; startConnection is not called again here.
                Log.e("GIFMAKER",  "Billing Service Disconnected");
            }
        });

        // Opens the privacy policy in whichever app handles the web address.
        LinearLayout policypref = findViewById(R.id.policypref);
        policypref.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                      Uri.parse("https://policy.example/privacy"));
                                              startActivity(browserIntent);
                                          }
                                      }
        );

        LinearLayout helppref = findViewById(R.id.helppref);
        helppref.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(
                                                    Uri.parse("https://help.example/video")); // help video URL
                                            // Started through the context field, which is this
                                            // activity, so this behaves like the direct
                                            // startActivity calls in the other rows.
                                            context.startActivity(intent);
                                        }
                                    }
        );


        LinearLayout qualitypref = findViewById(R.id.qualitypref);
        qualitypref.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               showQualityDialog();
                                           }
                                       }
        );

        LinearLayout opensearch = findViewById(R.id.opensearch);
        final CheckBox searchcheck = findViewById(R.id.searchcheck);
        // The box starts from the stored value, with a default of false.
        searchcheck.setChecked(prefs.getBoolean("startsearch", false));
        opensearch.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                                // A tap anywhere on the row flips the box, and the
                                                // new state is committed at once, so the preference
                                                // matches the box after every tap.
                                                searchcheck.setChecked(!searchcheck.isChecked());
                                                prefsEditor.putBoolean("startsearch", searchcheck.isChecked());
                                                prefsEditor.commit();
                                           }
                                       }
        );

        upgradeLayout = findViewById(R.id.upgradepref);
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              launchPurchaseFlow();
                                          }
                                      }
        );

        // Hides the row from the cached flag right away, without waiting for the billing check to
        // confirm or clear it.
        if(prefs.getBoolean("premium", false)) {
            upgradeLayout.setVisibility(View.GONE);
        }

        // This row and the three after it share one pattern: a VIEW intent on a store URI, started
        // from this activity.
        LinearLayout ratepref = findViewById(R.id.ratepref);
        ratepref.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             //Market URL
                                             Intent intent = new Intent(Intent.ACTION_VIEW);
                                             intent.setData(
                                                     Uri.parse("market://details?id=com.example.gifmaker"));
                                             startActivity(intent);
                                         }
                                     }
        );

        LinearLayout treasurewheelpref = findViewById(R.id.treasurewheelpref);
        treasurewheelpref.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //Market URL
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(
                                                    Uri.parse("market://details?id=com.example.treasurewheel"));
                                            startActivity(intent);
                                        }
                                    }
        );

        LinearLayout gpspref = findViewById(R.id.gpspref);
        gpspref.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 //Market URL
                                                 Intent intent = new Intent(Intent.ACTION_VIEW);
                                                 intent.setData(
                                                         Uri.parse("market://details?id=com.example.gpsemulator"));
                                                 startActivity(intent);
                                             }
                                         }
        );

        LinearLayout mydownpref = findViewById(R.id.mydownpref);
        mydownpref.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 //Market URL
                                                 Intent intent = new Intent(Intent.ACTION_VIEW);
                                                 intent.setData(
                                                         Uri.parse("market://details?id=com.example.mydownloader"));
                                                 startActivity(intent);
                                             }
                                         }
        );
    }
}
