/*
 * Main screen of the app. It shows the current GIF with share, delete and to-video actions, a
 * collapsible horizontal grid of recent GIFs read from MediaStore, and entry points to the file
 * picker, web search and settings. A new GIF comes from the picker (101), then the Trimmer (102),
 * then MediaConverter.videoToGif with a ConversionCallback; a shared video or image intent enters
 * the same path or opens the GIF directly. SharedPreferences hold the launch counter
 * ("downloads"), the premium flag and the last ad time, which together drive the rate and premium
 * prompts, the banner and the splash ads. Google Play Billing restores or completes the premium
 * purchase.
 */
package com.nortaro.gifmaker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Movie;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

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
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nortaro.gifmaker.filepicker.FilePickerActivity;
import com.nortaro.gifmaker.filepicker.PickerConfig;
import com.nortaro.gifmaker.search.activity.MainActivity;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import converter.MediaConverter;
import media.PickedFile;

public class FullscreenActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Launch count taken from the "downloads" preference. It picks which startup dialog shows, and
     * from 9 on it shortens the ad cooldown.
     */
    int usageCount;
    /**
     * Index of the thumbnail tapped last; it is set to 0 when a new GIF is put at the head of the
     * list.
     */
    int selectedPosition;
    /**
     * Lista de Uris a las imagenes a mostrar en el grid
     */
    ArrayList<Uri> gifUris = new ArrayList<Uri>();
    /**
     * Lista de archivos que se pasa al selector de archivos
     */
    private ArrayList<PickedFile> items = new ArrayList<>();
    /**
     * Contexto
     */
    Context appContext;
    /**
     * Actividad
     */
    AppCompatActivity activity;
    /**
     * Gridview donde mostramos los gifs recientes
     */
    private HorizontalGridView gridView;
    /**
     * Adapter de las imagenes a mostrar en el grid
     */
    GifAdapter gifAdapter;
    /**
     * grid layout
     */
    private LinearLayout gridContainer;
    /**
     * Botón de texto "Recientes" que se muestra sobre el grid, al hacer click muestra u oculta el grid
     */
    private Button recentTextButton;
    /**
     * Opens FilePickerActivity for a single file; the result comes back as request 101.
     */
    private Button newGIFButton;
    /**
     * Valores para animar el grid
     */
    private ValueAnimator heightAnimator;
    /**
     * Posts and cancels the action-bar runnables; it is created with the looper of the thread that
     * builds the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Estado de "Mostrando u ocultando grid"
     */
    private boolean recentCollapsed = false;
    /**
     * Altura máxima del gridlayout(cuando se muestra completamente)
     */
    private int recentHeight;
    /**
     * Botón de settings
     */
    private ImageButton settingsButton;
    /**
     * Opens the web search screen and sets searchPending, so the grid is reloaded when the user
     * comes back.
     */
    private ImageButton searchButton;
    /**
     * Botón para compartir el gif
     */
    private ImageButton shareButton;
    /**
     * Botón para borrar el gif actual
     */
    private ImageButton deleteButton;
    /**
     * Large view showing the current GIF, or the placeholder image after a delete.
     */
    private ImageView gifView;
    /**
     * Botón para crear un video a partir del GIF
     */
    private ImageButton movieButton;
    /**
     * Uri del gif mostrado actualmente
     */
    Uri currentUri;

    @SuppressLint("InlinedApi")
    private final Runnable hideRunnable = () -> {
        // Sin acción: solo se programa después de ocultar la barra
    };

    /**
     * Muestra la barra de acción
     */
    private final Runnable showBarRunnable = () -> {
        // getSupportActionBar can return null when the theme has no action bar, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.show();
    };
    /**
     * Objeto de facturación de GooglePlay
     */
    private BillingClient billingClient;
    /**
     * contenido de la vista (para ser mostrado despues)
     */
    View rootView;
    /**
     * Tiempo de duración del gif
     */
    int gifDuration = 0;
    /**
     * Resolución del gif
     */
    String gifResolution = "";
    /**
     * Premium flag cached from preferences in onCreate and again in showStartupDialogs.
     * markPremium writes only the preference, not this field.
     */
    boolean premium = false;
    /**
     * Bandera para leer de nuevo la galeria al regresar a la actividad (en postResume)
     */
    private boolean searchPending = false;
    /**
     * Banner de anuncio
     */
    AdView bannerAdView;

    /***
     * Compartir el GIF con text y adjunto
     *
     * @param type tipo MIME del contenido a compartir
     * @param uri  uri del archivo gif
     * @param text texto del mensaje a compartir
     */
    private void shareGif(String type, Uri uri, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType(type);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Before API 30 currentUri is a file Uri, so it is rewrapped as a FileProvider content Uri
        // with the authority package name + ".provider" for the receiving app to read. On API 30
        // and later the uri argument is used as given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            File file = new File(currentUri.getPath());
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // createChooser makes the system show the app picker on every share.
        startActivity(Intent.createChooser(sendIntent, "Share"));

    }

    /**
     * Clears the stored premium flag, used when billing finds no purchase or an unknown state.
     * commit() writes synchronously, so later reads see the change.
     */
    private void clearPremium() {
        prefsEditor.putBoolean("premium", false);
        prefsEditor.commit();
    }

    /**
     * Determina el tamaño del banner
     *
     * @return size del banner
     */
    private AdSize getBannerAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // The screen width is converted to dp for the adaptive anchored banner, e.g. 1080 px at
        // density 2.625 gives 411 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Saves the premium flag and removes the banner from its container if one was loaded.
     */
    private void markPremium() {
        prefsEditor.putBoolean("premium", true);
        prefsEditor.commit();
        LinearLayout adcontainer = findViewById(R.id.adViewContainer);
        // bannerAdView is null when no banner was ever loaded, for example when the user was
        // already premium at creation.
        if (bannerAdView != null) {
            try {
                adcontainer.removeView(bannerAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the action bar and schedules the delayed UI hiding.
     */
    private void hideActionBarDelayed() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        handler.removeCallbacks(showBarRunnable);
        // Only hideRunnable is posted, and it does nothing, so hiding the bar is immediate and
        // showBarRunnable is never scheduled here.
        handler.postDelayed(hideRunnable, 300);
    }

    /**
     * Muestra los dialogos de inicio (calificar o plan premium) según el número de usos
     */
    public void showStartupDialogs() {
        Log.e("GIF Maker", "Mostrar dialogos, usos: " + usageCount + " unity ready: " + UnityAds.isReady());
        boolean shown = prefs.getBoolean("inviteshown", false);
        premium = prefs.getBoolean("premium", false);
        // Exactly 4 launches shows the rate prompt. Exactly 11 shows the premium invite unless the
        // user is premium or already declined it. Above 500 the counter is capped at 500.
        if (usageCount == 4) showRateDialog();
        else if (usageCount == 11 && !premium && !shown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tired).setMessage(R.string.getrid)
                    .setPositiveButton("Ok", (dialog, id) -> {
                        // Every button also dismisses the dialog and so runs the dismiss listener,
                        // which means the counter goes back to 5 in every case; No thanks
                        // additionally blocks the invite for good. From 5 the count reaches 11
                        // again on the seventh launch after this one.
                        usageCount = 5;
                        prefsEditor.putInt("downloads", usageCount);
                        prefsEditor.commit();
                        startBillingFlow();
                    })
                    .setNegativeButton(R.string.nothanks, (dialog, which) -> {
                        prefsEditor.putBoolean("inviteshown", true);
                        prefsEditor.commit();
                    })
                    .setNeutralButton(R.string.maybelater, (dialog, id) -> {
                        usageCount = 5;
                        prefsEditor.putInt("downloads", usageCount);
                        prefsEditor.commit();
                    })
                    .setOnDismissListener(dialog -> {
                        usageCount = 5;
                        prefsEditor.putInt("downloads", usageCount);
                        prefsEditor.commit();
                    })
                    .show();
        } else if (usageCount > 500) {
            // The cap has no effect on ad timing, because any count from 9 up already gives the
            // shorter cooldown.
            usageCount = 500;
            prefsEditor.putInt("downloads", usageCount);
            prefsEditor.commit();
        }
    }

    /**
     * Muestra el dialogo de compra del plan premium
     */
    private void startBillingFlow() {
        Log.e("GIFMAKER", "HACER COMPRA Billing Client Ready: " + billingClient.isReady());
        // If the client made in onCreate is not connected, a new one replaces it, and the purchase
        // is launched only once its setup reports OK.
        if (billingClient.isReady()) {
            launchPurchase();
        } else {
            billingClient = BillingClient.newBuilder(this).setListener(this)
                    .enablePendingPurchases().build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        launchPurchase();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e("GIFMAKER", "Billing Service Disconnected");
                }
            });
        }
    }

    private void launchPurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add("premium");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queries the one-time ("inapp") product "premium". The first SkuDetails returned opens
        // the Play purchase sheet, whose result arrives in onPurchasesUpdated.
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                                .build();
                        billingClient.launchBillingFlow(FullscreenActivity.this, flowParams);
                    } else {
                        Toast.makeText(getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Carga y muestra el anuncio
     */
    private void loadBannerAd() {
        LinearLayout adcontainer = findViewById(R.id.adViewContainer);
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId("YOUR_AD_UNIT_ID");
        // The banner is added to adViewContainer before its size and request are set; markPremium
        // later removes it from the same container.
        adcontainer.addView(bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getBannerAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start time measures how long creation took, and SplashAsyncTask subtracts that from
        // its wait.
        long start = System.currentTimeMillis();
        rootView = getLayoutInflater().inflate(R.layout.activity_fullscreen, null);
        // The layout starts fully transparent. SplashAsyncTask fades it in, or the end of onCreate
        // shows it at once.
        rootView.setAlpha(0);
        setContentView(rootView);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // appContext and activity both point at this activity; the helper listeners and converter
        // calls read them.
        appContext = this;
        activity = this;
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID");

        gifView = findViewById(R.id.gif_view);

        //boton de nuevo gif (abre el selector de archivos)
        newGIFButton = findViewById(R.id.newGIFBttn);
        newGIFButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FullscreenActivity.this, FilePickerActivity.class);

                // Multiple selection with a maximum of 1 lets at most one file be picked.
                intent.putExtra("CONFIGS", new PickerConfig.Builder()
                        .setMultipleSelection(true)
                        .setSelectedFiles(items)
                        .setFolderCreation(false)
                        .setShowFolders(false)
                        .setMaxSelection(1)
                        .build());
                startActivityForResult(intent, 101);
            }
        });

        //boton de video
        movieButton = findViewById(R.id.buttonMovie);
        //gridview con scroll horizontal
        gridView = findViewById(R.id.gridView);

        //boton de "Recientes"
        recentTextButton = findViewById(R.id.recentText);
        //layout con grid incluido
        gridContainer = findViewById(R.id.gridContainer);

        //boton de settings
        settingsButton = findViewById(R.id.buttonSettings);
        //boton de buscar gifs en web
        searchButton = findViewById(R.id.buttonSearch);
        //boton de eliminar el gif actual
        deleteButton = findViewById(R.id.buttonDelete);
        //boton de compartir el gif
        shareButton = findViewById(R.id.buttonShare);

        // The title moves 20 dp down and back without end, 1 s each way.
        TranslateAnimation translate = new TranslateAnimation(0f, 0f, 0f, dpToPx(20));
        translate.setDuration(1000);
        translate.setFillAfter(false);
        translate.setRepeatCount(Animation.INFINITE);
        translate.setRepeatMode(Animation.REVERSE);
        ImageView title = findViewById(R.id.imageTitle);
        title.startAnimation(translate);

        //obtener altura del grid container para animar
        ViewGroup.LayoutParams param = gridContainer.getLayoutParams();
        // The height from the layout params is taken as the expanded height; the collapse and
        // expand animations run between it and 0.
        recentHeight = param.height;

        recentTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A collapsed grid animates its height from 0 to full; an expanded one from full to 0.
                if (recentCollapsed) {
                    recentTextButton.setText(R.string.recent_gifs);
                    heightAnimator = ValueAnimator
                            .ofInt(0, recentHeight)
                            .setDuration(250);
                    recentCollapsed = false;
                } else {
                    recentTextButton.setText(R.string.exp_recent_gifs);
                    heightAnimator = ValueAnimator
                            .ofInt(recentHeight, 0)
                            .setDuration(250);
                    recentCollapsed = true;
                }
                // Each animation frame writes the animated value into the container's layout
                // height and requests a layout, so the grid shrinks or grows smoothly.
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Integer value = (Integer) valueAnimator.getAnimatedValue();
                        gridContainer.getLayoutParams().height = value.intValue();
                        gridContainer.requestLayout();
                    }
                });

                AnimatorSet animSet = new AnimatorSet();
                animSet.play(heightAnimator);
                animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.start();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FullscreenActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchPending = true;
                Intent intent = new Intent(FullscreenActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        //boton de eliminar gif
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(FullscreenActivity.this)
                        .setTitle(R.string.delete_gif)
                        .setMessage(R.string.doyouwant)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On API 30 and later, deleting another app's media throws
                                // RecoverableSecurityException, so a system delete request is sent
                                // instead (request code 701); the entry stays until the user allows
                                // it. Any other delete failure keeps the entry too.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    try {
                                        appContext.getContentResolver().delete(currentUri, null);
                                    } catch (Exception e) {
                                        // IF SECURITY EXCEPTION HAPPENS
                                        if (e instanceof RecoverableSecurityException) {
                                            try {
                                                List<Uri> recs = new ArrayList<>();
                                                recs.add(currentUri);
                                                PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), recs);
                                                startIntentSenderForResult(
                                                        pi.getIntentSender(), 701, null, 0, 0, 0);
                                            } catch (IntentSender.SendIntentException sendIntentException) {
                                                sendIntentException.printStackTrace();
                                            }
                                        } else {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                } else {
                                    // Before API 30 the file is deleted directly, and the media
                                    // scanner is asked to rescan its Uri so the gallery drops it.
                                    File dBorrar = new File(currentUri.getPath());
                                    boolean deleted = dBorrar.delete();
                                    Log.e("GM", "DATOS A BORRAR: " + currentUri.getPath());
                                    Log.e("GM", "se borró: " + deleted);
                                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, currentUri));
                                }
                                // The entry of the GIF shown is removed, wherever it stands in the
                                // list (a GIF shared to the app may stand in none).
                                gifUris.remove(currentUri);
                                gifAdapter.notifyDataSetChanged();
                                // With no GIF shown, the buttons that act on currentUri are
                                // hidden.
                                gifView.setImageResource(R.drawable.placeholdergif);
                                deleteButton.setVisibility(View.INVISIBLE);
                                shareButton.setVisibility(View.INVISIBLE);
                                movieButton.setVisibility(View.INVISIBLE);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //do nothing
                            }
                        }).show();
            }
        });

        //boton de compartir gif
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareGif("image/gif", currentUri, "https://play.google.com/store/apps/details?id=com.example.gifapp");
            }
        });

        //leer preferencias de usuario
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is reused for all preference writes, and every write made through it is
        // followed by commit.
        prefsEditor = prefs.edit();
        //contador de usos de la app
        usageCount = prefs.getInt("downloads", 0);
        //verificamos si ya adquirió el plan premium previamente
        premium = prefs.getBoolean("premium", false);
        //si está activado abrimos la actividad de picture search
        if (prefs.getBoolean("startsearch", false)) {
            searchPending = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        //cargar banner si es necesario
        if (!premium) loadBannerAd();
        //verificar permisos de almacenamiento (si es necesario preguntar al usuario)
        if (checkStoragePermission()) {
            //llenar el grid con los resultados de uris
            new LoadGifsAsyncTask().execute();
        }
        //activar el manejo de compras integradas
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // On connect, an existing one-time purchase takes precedence over a subscription, and only
        // the first entry of each list is handled. With neither, the premium flag is cleared.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> purchasesList = billingClient.queryPurchases("inapp").getPurchasesList();
                    List<Purchase> purchasesList_subs = billingClient.queryPurchases("subs").getPurchasesList();
                    if (purchasesList != null && purchasesList.size() > 0) {
                        Log.e("GIFMAKER", "hay purchase");
                        handlePurchase(purchasesList.get(0));
                    } else if (purchasesList_subs != null && purchasesList_subs.size() > 0) {
                        Log.e("GIFMAKER", "hay subscripcion");
                        handlePurchase(purchasesList_subs.get(0));
                    } else {
                        clearPremium();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("GIFMAKER", "Billing Service Disconnected");
            }
        });

        // Handles a share intent that launched the activity; share intents that arrive later come
        // through onNewIntent.
        handleIncomingIntent();

        long duration = System.currentTimeMillis() - start;
        // The count is re-read here, so usageCount holds the value from before this launch, while
        // the incremented value is saved for the next one.
        usageCount = prefs.getInt("downloads", 0);
        prefsEditor.putInt("downloads", usageCount + 1).commit();

        Log.e("gifmaker", "open time: " + duration + " premium: " + premium + " usos: " + usageCount + " now? " + isAdCooldownOver());
        // The splash ad path runs only from the third launch on (a count of 2 or more before this
        // launch), when the cooldown is over, and not on counts 4 and 11, where a dialog is shown
        // instead. The splash path skips showStartupDialogs.
        if (!premium && usageCount >= 2 && isAdCooldownOver() && usageCount != 4 && usageCount != 11) {
            // The creation time in ms is passed in so that the splash wait is shortened by it.
            new SplashAsyncTask().execute((int) duration);
        } else {
            rootView.setAlpha(1);
            showStartupDialogs();
        }
    }

    /**
     * Muestra el dialogo para calificar la app
     */
    private void showRateDialog() {
        // Shown when the count is 4. Yes opens the store page through a market Uri, and No does
        // nothing.
        new AlertDialog.Builder(this).setTitle(R.string.rate_gif_maker)
                .setMessage(getString(R.string.enjoying) + "\n" + getString(R.string.please_rate_us))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.example.gifapp"));
                        startActivity(goToMarket);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //do nothing
                    }
                }).show();
    }

    /**
     * Almacenamos el tiempo en que se muestra el ad (para el AdBlock)
     */
    private void saveBlockTime() {
        // Called when a splash ad is shown; isAdCooldownOver measures the cooldown from this time.
        long currentTime = System.currentTimeMillis();
        prefsEditor.putLong("blockTime", currentTime);
        prefsEditor.commit();
    }

    /**
     * compara el tiempo actual con el tiempo de bloqueo
     *
     * @return true si ya pasó tiempo suficiente y ya se pueden mostrar los ads
     */
    final boolean isAdCooldownOver() {
        long blocktime = prefs.getLong("blockTime", 0);
        // Ads may be shown again 4 minutes after the last ad, or 2 minutes once usageCount reaches
        // 9. With no stored time it is always true.
        boolean cooldownOver = System.currentTimeMillis() > (blocktime + (1000 * 60 * 4));
        // E.g. with an ad shown at time t and a check at t + 3 min, the result is false when
        // usageCount is 5 and true when usageCount is 9.
        if (usageCount >= 9) {
            cooldownOver = System.currentTimeMillis() > (blocktime + (1000 * 60 * 2));
        }
        return cooldownOver;
    }

    /**
     * convierte de pixeles a pixeles nativos
     *
     * @param dp pixeles (independientes de densidad)
     * @return pixeles nativos
     */
    public float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // E.g. 20 dp at density 3.0 gives 60 px.
        float px = dp * displayMetrics.density;
        return px;
    }

    /**
     * obtener duracion del gif en segundo y minutos
     * para mostrarlo al usuario en un formato amigable
     *
     * @param milliseconds duración del gif en milisegundos
     * @return hh:mm:ss duración del gif en formato de horas, minutos, segundos
     */
    public String formatDuration(long milliseconds) {
        // "00:00" is kept if formatting throws.
        String time = "00:00";
        try {
            // E.g. 3723000 ms gives 1 h, 2 min and 3 s, formatted "01:02:03"; 65000 ms gives
            // "01:05". Hours wrap at 24.
            long seconds = milliseconds / 1000 % 60;
            long minutes = milliseconds / (60 * 1000) % 60;
            long hours = milliseconds / (60 * 60 * 1000) % 24;

            if (hours > 0) {
                time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else if (hours == 0) {
                time = String.format("%02d:%02d", minutes, seconds);
            }
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Clase para obtener y comparar lista de imagenes en orden
     */
    class DateComparator implements Comparator<HashMap<String, String>> {
        private final String sortKey;
        private final String sortOrder;

        public DateComparator(String sortKey, String sortOrder) {
            this.sortKey = sortKey;
            this.sortOrder = sortOrder;
        }

        @Override
        public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
            // The comparison is on lowercased text, not numbers. "asc" sorts ascending and any
            // other order sorts descending. For DATE_MODIFIED seconds of equal length this matches
            // numeric order. A null value would throw, so LoadGifsAsyncTask keeps only rows that
            // have a date.
            String value1 = o1.get(this.sortKey);
            String value2 = o2.get(this.sortKey);
            if (this.sortOrder.toLowerCase().contentEquals("asc")) {
                return value1.toLowerCase().compareTo(value2.toLowerCase());
            }
            return value2.toLowerCase().compareTo(value1.toLowerCase());

        }
    }

    /**
     * Clase para obtener lista de gifs guardados en la galeria
     */
    class LoadGifsAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Rows as maps with the keys path (the _ID), data (the DATA file path) and date
         * (DATE_MODIFIED).
         */
        ArrayList<HashMap<String, String>> gifs = new ArrayList<>();
        /**
         * The uris read off the UI thread; onPostExecute puts them into gifUris, which the grid reads.
         */
        ArrayList<Uri> uris = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            Uri external = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri internal = android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_MODIFIED};
            // Both the external and internal image collections are queried for MIME type image/gif
            // and then read as one MergeCursor.
            Cursor externalCursor = getContentResolver().query(external, projection, MediaStore.MediaColumns.MIME_TYPE + " = 'image/gif'", null, null);
            Cursor internalCursor = getContentResolver().query(internal, projection, MediaStore.MediaColumns.MIME_TYPE + " = 'image/gif'", null, null);
            Cursor cursor = new MergeCursor(new Cursor[]{externalCursor, internalCursor});

            while (cursor.moveToNext()) {
                HashMap<String, String> gif = new HashMap<String, String>();
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String fecha = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                // The "path" key holds the _ID, which is used to build content Uris on API 30 and
                // later.
                gif.put("path", id);
                gif.put("data", data);
                gif.put("date", fecha);

                // Rows without an id or a date are skipped, which also keeps nulls out of the
                // comparator.
                if (id != null && fecha != null) {
                    gifs.add(gif);
                }
            }
            cursor.close();
            externalCursor.close();
            internalCursor.close();
            // "dsc" is not "asc", so the sort is descending, with the newest modification first.
            Collections.sort(gifs, new DateComparator("date", "dsc"));
            for (int i = 0; i < gifs.size(); i++) {
                // On API 30 and later a content Uri is built from the _ID under the external
                // collection. Older versions use a file Uri from the DATA path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(gifs.get(i).get("path"))));
                } else {
                    uris.add(Uri.fromFile(new File(String.valueOf(gifs.get(i).get("data")))));
                }

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // gifUris is refilled in place, because the delete handler and PostConversionRunnable
            // use the same list. A new adapter is set on every load.
            gifUris.clear();
            gifUris.addAll(uris);
            gifAdapter = new GifAdapter(appContext, gifUris);
            gridView.setAdapter(gifAdapter);
            // An empty result collapses the grid with the same animation as the Recent button and
            // marks it collapsed.
            if (gifUris.size() == 0) {
                recentTextButton.setText(R.string.exp_recent_gifs);
                heightAnimator = ValueAnimator
                        .ofInt(recentHeight, 0)
                        .setDuration(250);
                recentCollapsed = true;
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Integer value = (Integer) valueAnimator.getAnimatedValue();
                        gridContainer.getLayoutParams().height = value.intValue();
                        gridContainer.requestLayout();
                    }
                });

                AnimatorSet animSet = new AnimatorSet();
                animSet.play(heightAnimator);
                animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.start();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // gifs is cleared on the UI thread before the background query starts.
            gifs.clear();
        }
    }

    class SplashAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        boolean splashAvailable = false;

        @Override
        protected Integer doInBackground(Integer... params) {
            // E.g. if onCreate took 300 ms, timemax is 3500, the task first sleeps 700 ms to reach
            // 1 s, and then it polls at most 36 times at 100 ms each.
            int timemax = 3800 - params[0];
            Log.e("remaining", "resto: " + timemax);
            if (params[0] < 1000) {
                try {
                    Thread.sleep(1000 - params[0]);
                } catch (InterruptedException e) {
                    // Eat it
                }
            }
            int timecurrent = 0;
            while (timecurrent <= timemax) {
                // publishProgress runs onProgressUpdate on the UI thread, which refreshes
                // splashAvailable; the loop ends early once that becomes true.
                publishProgress(0);
                timecurrent += 100;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Eat it
                    timecurrent = params[0] + 1000;
                }
                if (splashAvailable) {
                    break;
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... result) {
            splashAvailable = App.interstitialAd != null;
            Log.e("GIFCREATOR", "nuevo splash available: " + splashAvailable);
        }

        @Override
        protected void onPostExecute(Integer result) {
            AnimatorSet alphaSet = new AnimatorSet();
            ObjectAnimator fadein = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1);

            alphaSet.play(fadein);
            alphaSet.setDuration(500);
            // An interstitial takes precedence over the Unity splash. Either one delays the
            // fade-in by 500 ms and records the ad time. With neither, the layout fades in at
            // once.
            if (App.interstitialAd != null) {
                alphaSet.setStartDelay(500);
                App.interstitialAd.show(FullscreenActivity.this);
                saveBlockTime();
            } else if (UnityAds.isReady("splash")) {
                alphaSet.setStartDelay(500);
                saveBlockTime();
                UnityAds.show(FullscreenActivity.this, "splash");
            }
            alphaSet.start();
        }

    }

    /**
     * Adapter de las miniaturas de los gifs recientes
     */
    class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {
        private Context context;
        private ArrayList<Uri> uris;

        public GifAdapter(Context context, ArrayList<Uri> uris) {
            this.context = context;
            this.uris = uris;
        }

        @Override
        public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_element, parent, false);
            return new GifViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position itself.
            return position;
        }

        @Override
        public void onBindViewHolder(GifViewHolder holder, final int position) {
            holder.thumbnail.setImageURI(uris.get(position));

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; a tap stores that uri as currentUri
                    // and shows it.
                    selectedPosition = position;
                    currentUri = uris.get(position);
                    showGif(currentUri);
                }
            });
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }

        public class GifViewHolder extends RecyclerView.ViewHolder {
            public final ImageView thumbnail;

            public GifViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.imageView);
            }
        }
    }

    /**
     * Muestra el GIF
     *
     * @param uri Uri del archivo GIF
     */
    public void showGif(Uri uri) {
        Log.e("GM", "setGifView " + uri);
        currentUri = uri;
        try {
            Glide.with(appContext).load(uri).into(gifView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Movie decodes the GIF only to read its total duration in ms and its width x height for
        // the to-video dialog. If decoding fails, the previous values stay.
        try (InputStream inputStream = appContext.getContentResolver().openInputStream(currentUri)) {
            Movie movie = Movie.decodeStream(inputStream);
            gifDuration = movie.duration();
            gifResolution = movie.width() + "x" + movie.height();
            Log.e("GIF Creator", "Duracion gif: " + gifDuration);
        } catch (Exception e) {
            Log.e("setGifViewException", "pasó algo...");
            e.printStackTrace();
        }
        deleteButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        movieButton.setVisibility(View.VISIBLE);
        // Every call attaches a new GifToVideoClickListener, replacing the earlier one.
        movieButton.setOnClickListener(new GifToVideoClickListener(this));
    }

    /**
     * Verifica los permisos de almacenamiento (external write)
     *
     * @return true si los permisos están activados, false si se necesitan pedir al usuario
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 112 leads to onRequestPermissionsResult, which loads the grid if
                // the permission is granted; the false return makes callers skip loading for now.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        112);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Después de que el usuario aceptó los permisos
     *
     * @param requestCode  112 para read/write external storage
     * @param permissions  permisos
     * @param grantResults resultado al checar los permisos
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 112) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //resume tasks needing this permission
                new LoadGifsAsyncTask().execute();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // 0: OK, 7: ya adquirido, 1: cancelado por el usuario
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When the item is already owned, both one-time and subscription purchases are re-read
            // and handled, so the premium flag is restored.
            for (Purchase purchase : billingClient.queryPurchases("inapp").getPurchasesList()) {
                handlePurchase(purchase);
            }
            for (Purchase purchase : billingClient.queryPurchases("subs").getPurchasesList()) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    void handlePurchase(Purchase purchase) {
        Log.e("GIFMAKER", "handlePurchase state: " + purchase.getPurchaseState());
        // estado 1: comprado, 2: pendiente, 0: desconocido
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A new purchase is acknowledged with its token; Play refunds purchases that are not
            // acknowledged. The congratulation toast shows only in this case.
            if (!purchase.isAcknowledged()) {
                Log.e("GIFMAKER", "vamos a hacer el acknowledgment");
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.e("GIFMAKER", "acknowledgment response: " + billingResult.getResponseCode());
                        }

                    }
                });
                Toast.makeText(FullscreenActivity.this, "congrats", Toast.LENGTH_SHORT).show();
            }
            // markPremium runs for every purchased state, whether or not the purchase was already
            // acknowledged. A pending purchase only shows a toast and leaves the flag as it is.
            markPremium();

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(FullscreenActivity.this, "purchase_pending", Toast.LENGTH_SHORT).show();
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            clearPremium();
            Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("GM", "requestCode " + requestCode + " resultCode: " + resultCode);
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen file in the "uri" extra, which is passed on to
                    // the Trimmer; the Trimmer's result returns as request 102.
                    Uri videoUri = data.getParcelableExtra("uri");
                    Intent trimmer = new Intent(FullscreenActivity.this, Trimmer.class);
                    trimmer.putExtra("uri", videoUri);
                    startActivityForResult(trimmer, 102);
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    int start = data.getIntExtra("start", 0);
                    // The defaults 0 and 1 apply when the Trimmer leaves out start or end.
                    int end = data.getIntExtra("end", 1);
                    Uri uri = data.getParcelableExtra("uri");
                    Log.e("GM", "Resultados de trimmer: " + start + " - " + end + " Uri: " + uri);
                    String source = FFmpegKitConfig.getSafParameterForRead(appContext, uri);
                    Uri resultUri;
                    String destination;

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    Date now = new Date();
                    String filename = "GIF_" + formatter.format(now) + ".gif";

                    try {
                        // The GIF gets the same destination scheme as a video, but in the image
                        // collection with the MIME type image/gif.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + "GifCreator/");

                            resultUri = appContext.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), contentValues);
                            OutputStream outputStream = appContext.getContentResolver().openOutputStream(resultUri);
                            byte[] strToByte = "This is menu category data.".getBytes();
                            outputStream.write(strToByte);
                            outputStream.close();

                            destination = FFmpegKitConfig.getSafParameterForWrite(appContext, resultUri);
                        } else {
                            String rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/GifCreator/";
                            File file = new File(rootDir + filename);
                            file.getParentFile().mkdirs();
                            destination = file.getPath();
                            resultUri = Uri.fromFile(file);
                        }
                        Log.e("GM", "destination: " + destination);
                        // This dialog is handed to ConversionCallback, which updates its message
                        // and cancels it.
                        ProgressDialog progress = new ProgressDialog(this);
                        progress.setCancelable(false);
                        progress.setMessage(getString(R.string.wait_a_few_seconds));
                        progress.show();
                        MediaConverter.videoToGif(source, destination, start, end, new ConversionCallback(this, progress, resultUri), activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 701:
                // The user allowed the system delete request: the grid is read again without the GIF.
                if (resultCode == Activity.RESULT_OK) {
                    new LoadGifsAsyncTask().execute();
                }
                break;
            case 1984:
                // Request 1984 only logs the returned data string.
                if (data != null) {
                    String filepath = data.getDataString();
                    Log.e("GM", "file picker result: " + filepath);
                }
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The action bar is hidden once creation has finished.
        hideActionBarDelayed();
    }

    /**
     * Cuando la actividad está lista para recibir input del usuario
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The grid reloads only after a return from search, and the flag is cleared either way.
        if (searchPending) {
            if (checkStoragePermission()) {
                //llenar el grid con los resultados de uris
                new LoadGifsAsyncTask().execute();
            }
        }
        searchPending = false;
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        Log.d("onNewIntent", "entramos");
        // setIntent makes handleIncomingIntent read the new intent instead of the one that
        // launched the activity.
        setIntent(newIntent);
        handleIncomingIntent();
    }

    private void handleIncomingIntent() {
        Log.e("GIF", "procesar intent");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with a stream Uri is handled. A video goes to the Trimmer (then request
        // 102). An image is shown, and the to-video dialog opens at once through movieButton,
        // whose listener showGif has just set.
        if (action != null && action.equals(Intent.ACTION_SEND)) {
            // Get resource path from intent
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                if (type.startsWith("video/")) {
                    Log.e("GIF", "recibimos un video");
                    Intent trimmer = new Intent(this, Trimmer.class);
                    trimmer.putExtra("uri", uri);
                    startActivityForResult(trimmer, 102);
                }
                if (type.startsWith("image/")) {
                    Log.e("GIF", "recibimos un gif");
                    //guardar para compartir
                    currentUri = uri;
                    //mostrar el gif en la ui
                    showGif(uri);
                    //simular click en el boton de ver video
                    movieButton.callOnClick();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("GIFMAKER", "onResume");
        // The banner is removed whenever the stored flag says premium when the activity resumes.
        boolean premiumb = prefs.getBoolean("premium", false);
        if (premiumb) {
            markPremium();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("GIFMAKER", "onRestart");
        boolean premiumb = prefs.getBoolean("premium", false);
        if (premiumb) {
            markPremium();
        }
    }
}
