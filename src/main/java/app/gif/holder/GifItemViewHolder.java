/*
 * Shows one search result as a grid cell and, when the cell is tapped, opens a dialog that
 * downloads the full GIF and then shares or saves it. bind stores the result and loads its small
 * preview into the cell. bindAndAdjust separately resizes the cell from the preview's aspect ratio
 * on the next pre-draw. All buttons in the dialog share one GifDownloadTask. The task writes the
 * GIF under the public DCIM folder, updates the dialog's confirmation views, and then hands the
 * file to the share method for the button pressed first. Shared files go out as Uris built by
 * getFileUri.
 */
package app.gif.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import cdflynn.android.library.checkview.CheckView;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nortaro.gifmaker.R;
import com.tenor.android.core.loader.DrawableLoaderTaskParams;
import com.tenor.android.core.loader.GlideTaskParams;
import com.tenor.android.core.loader.WeakRefContentLoaderTaskListener;
import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.network.ApiClient;
import com.tenor.android.core.util.AbstractListUtils;
import com.tenor.android.core.widget.viewholder.StaggeredGridLayoutItemViewHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import contract.ItemContext;

import com.bumptech.glide.load.engine.GlideException;

import image.ImageOptions;

import listener.PreDrawListener;

import measure.SizeChangeListener;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import util.FileOpener;

public class GifItemViewHolder<CTX extends ItemContext> extends StaggeredGridLayoutItemViewHolder<CTX> {

    private final ImageView gifImage;
    private final ProgressBar progressBar;
    private final View audioView;
    /**
     * Optional; when it is null, sizes are still applied but not reported.
     */
    private SizeChangeListener sizeListener;
    /**
     * Set only by bind and read by showShareDialog, so a cell tapped before any bind opens no
     * dialog.
     */
    private Result result;

    /**
     * These four views belong to the most recently opened share dialog. showShareDialog reassigns
     * them and GifDownloadTask updates them from its callbacks, so a task updates whichever dialog
     * assigned them last.
     */
    private CheckView checkView;
    private RelativeLayout confirmLayout;
    private TextView confirmText;
    private ImageView saveIcon;

    /**
     * Picks what onPostExecute does once the first download finishes. DESCARGAR has no case there,
     * so a save press only shows the saved confirmation, and MAS opens the unrestricted chooser.
     */
    private enum ShareTarget {
        WHATASPP,
        FACEBOOK,
        TWITTER,
        MESSENGER,
        DESCARGAR,
        MAS
    }

    /**
     * Looks up the cell's views once and makes a tap anywhere on the cell open the share dialog.
     */
    public GifItemViewHolder(View rootView, CTX context) {
        super(rootView, context);
        gifImage = rootView.findViewById(R.id.gdi_iv_image);
        progressBar = rootView.findViewById(R.id.gdi_pb_loading);
        audioView = rootView.findViewById(R.id.gdi_v_audio);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent with the GIF as its stream and the caption as its text, limits
     * it to one app package, and opens it through a chooser titled with the share string. The
     * other shareTo methods differ only in the package they set.
     */
    private void shareToFacebook (String imageType,
                                      String mediaPath,
                                      String caption) {

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType(imageType);

        waIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(new File(mediaPath)));
        waIntent.putExtra(Intent.EXTRA_TEXT, caption);
        waIntent.setPackage("com.facebook.katana");

        Intent chooser = Intent.createChooser(waIntent,
                getContext().getResources().getString(R.string.share));

        getContext().startActivity(chooser);
    }

    /**
     * Same intent as shareToFacebook, limited to a different app package.
     */
    private void shareToMessenger (String imageType,
                                         String mediaPath,
                                         String caption) {

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType(imageType);

        waIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(new File(mediaPath)));
        waIntent.putExtra(Intent.EXTRA_TEXT, caption);
        waIntent.setPackage("com.facebook.orca");

        Intent chooser = Intent.createChooser(waIntent,
                getContext().getResources().getString(R.string.share));

        getContext().startActivity(chooser);
    }

    /**
     * No package is set, so the chooser offers every app that accepts the MIME type.
     */
    private void shareToGeneric (String imageType,
                                         String mediaPath,
                                         String caption) {

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType(imageType);

        waIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(new File(mediaPath)));
        waIntent.putExtra(Intent.EXTRA_TEXT, caption);

        Intent chooser = Intent.createChooser(waIntent,
                getContext().getResources().getString(R.string.share));

        getContext().startActivity(chooser);
    }


    /**
     * Same intent as shareToFacebook, limited to a different app package.
     */
    private void shareToTwitter (String imageType,
                                      String mediaPath,
                                      String caption) {

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType(imageType);

        waIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(new File(mediaPath)));
        waIntent.putExtra(Intent.EXTRA_TEXT, caption);
        waIntent.setPackage("com.twitter.android");

        Intent chooser = Intent.createChooser(waIntent,
                getContext().getResources().getString(R.string.share));

        getContext().startActivity(chooser);
    }

    /**
     * From N onward, where a plain file Uri in an intent throws FileUriExposedException, the file
     * goes through FileProvider. The authority is the package name plus ".provider", and it must
     * match the provider declared for the app, or getUriForFile throws. Older versions get a plain
     * file Uri.
     */
    private Uri getFileUri(File file){

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            return FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", file);

        } else {

            return Uri.fromFile(file);
        }
    }

    /**
     * Same intent as shareToFacebook, limited to a different app package.
     */
    private void shareToWhatsapp (String imageType,
                                      String mediaPath,
                                      String caption) {

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType(imageType);

        waIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(new File(mediaPath)));
        waIntent.putExtra(Intent.EXTRA_TEXT, caption);
        waIntent.setPackage("com.whatsapp");

        Intent chooser = Intent.createChooser(waIntent,
                getContext().getResources().getString(R.string.share));

        getContext().startActivity(chooser);
    }

    /**
     * Returns without doing anything if there is no context, no bound result or no media to show.
     * A share is registered every time the dialog opens, before any button is pressed.
     */
    private void showShareDialog () {

        if (!hasContext()) {

            return;
        }

        if (result == null || AbstractListUtils.isEmpty(result.getMedias())) {

            return;
        }

        ApiClient.registerShare(getContext(), result.getId());

        LayoutInflater dialogInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, because the AlertDialog supplies the window the layout goes
        // into.
        View dialogView = dialogInflater.inflate(R.layout.gifopen, null);

        ImageView gifimage = dialogView.findViewById(R.id.gifview);

        Button cancelButton = dialogView.findViewById(R.id.dialogCancel);

        Button botonWhatsapp = dialogView.findViewById(R.id.botonWhatsapp);

        Button botonFacebook = dialogView.findViewById(R.id.botonFacebook);

        Button botonTwitter = dialogView.findViewById(R.id.botonTwitter);

        Button botonMessenger = dialogView.findViewById(R.id.botonMessenger);

        Button botonMas = dialogView.findViewById(R.id.botonMas);

        Button botonGuardar = dialogView.findViewById(R.id.botonGuardar);

        // Kept in fields rather than locals because GifDownloadTask, which outlives this call,
        // updates them from its callbacks.
        saveIcon = dialogView.findViewById(R.id.imageViewGuardar);
        confirmLayout = dialogView.findViewById(R.id.confirmlyt);
        confirmText = dialogView.findViewById(R.id.confirmTxt);
        checkView = dialogView.findViewById(R.id.check);

        // The dialog preview uses the small GIF_TINY rendition of the first media entry, while
        // every button downloads the full GIF rendition.
        Glide.with(getContext())
                .load(result.getMedias().get(0).get("GIF_TINY").getUrl())
                .into(gifimage);

        Log.e("GIF Creator", "GIF URL: " + result.getMedias().get(0).get("GIF").getUrl());
        Log.e("GIF Creator", "GIF TINY: " + result.getMedias().get(0).get("GIF_TINY").getUrl());

        // show() both builds and displays the dialog and returns it, which lets the cancel button
        // dismiss it later.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .show();

        // One task serves every button in this dialog. The first press downloads the GIF. Presses
        // while it runs do nothing, and presses after it saved reuse task.filePath instead of
        // downloading again.
        final GifDownloadTask task = new GifDownloadTask();

        botonWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An AsyncTask can be executed only once, so only a PENDING task is started.
                // target and url are set before execute because doInBackground and onPostExecute
                // read them. A press while the task runs falls through both branches and does
                // nothing.
                if (task.getStatus() == AsyncTask.Status.PENDING) {

                    task.target = ShareTarget.WHATASPP;
                    task.url = result.getMedias().get(0).get("GIF").getUrl();

                    task.execute();

                } else if (task.done) {

                    shareToWhatsapp("image/gif", task.filePath, "Via Tenor");
                }
            }
        });

        botonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same three-way choice as the other buttons: start the download while pending,
                // ignore the press while running, or share the saved file once done.
                if (task.getStatus() == AsyncTask.Status.PENDING) {

                    task.target = ShareTarget.FACEBOOK;
                    task.url = result.getMedias().get(0).get("GIF").getUrl();

                    task.execute();

                } else if (task.done) {

                    shareToFacebook("image/gif", task.filePath, "Via Tenor");
                }
            }
        });

        botonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same three-way choice as the other buttons, here sharing to the Twitter package
                // once done.
                if (task.getStatus() == AsyncTask.Status.PENDING) {

                    task.target = ShareTarget.TWITTER;
                    task.url = result.getMedias().get(0).get("GIF").getUrl();

                    task.execute();

                } else if (task.done) {

                    shareToTwitter("image/gif", task.filePath, "Via Tenor");
                }
            }
        });

        botonMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same three-way choice as the other buttons, here sharing to the Messenger
                // package once done.
                if (task.getStatus() == AsyncTask.Status.PENDING) {

                    task.target = ShareTarget.MESSENGER;
                    task.url = result.getMedias().get(0).get("GIF").getUrl();

                    task.execute();

                } else if (task.done) {

                    shareToMessenger("image/gif", task.filePath, "Via Tenor");
                }
            }
        });

        botonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save button never shares. After the download, its next press opens the saved
                // file with FileOpener instead.
                if (task.getStatus() == AsyncTask.Status.PENDING) {

                    task.target = ShareTarget.DESCARGAR;
                    task.url = result.getMedias().get(0).get("GIF").getUrl();

                    task.execute();

                } else if (task.done) {

                    File convertFile = new File(task.filePath);
                    FileOpener.open(getContext(), convertFile);
                }
            }
        });

        botonMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same three-way choice as the other buttons, here opening the unrestricted
                // chooser once done.
                if (task.getStatus() == AsyncTask.Status.PENDING) {

                    task.target = ShareTarget.MAS;
                    task.url = result.getMedias().get(0).get("GIF").getUrl();

                    task.execute();

                } else if (task.done) {

                    shareToGeneric("image/gif", task.filePath, "Via Tenor");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing only closes the dialog; a running download goes on and still updates
                // the dialog's views.
                dialog.dismiss();
            }
        });
    }

    /**
     * Defers the resize until the view has been measured, because the derived side depends on the
     * measured size of the other side. The aspect ratio is width over height, read from the
     * GIF_TINY rendition of the first media entry.
     */
    private void adjustSizeOnPreDraw(final View view, final Result result, int sizeRestrict) {

        final int mode = sizeRestrict;
        final float aspectRatio = result.getMedias().get(0).get("GIF_TINY").getAspectRatio();

        view.getViewTreeObserver().addOnPreDrawListener(
                new PreDrawListener<View>(view) {
                    @Override
                    public boolean onViewPreDraw(View vv) {
                        // Removed first so the resize runs once and not on every later pre-draw.
                        vv.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams lp = vv.getLayoutParams();

                        // 1 = width is fixed, derive height
                        if (mode == 1) {
                            // Example: a measured width of 300 and an aspect ratio of 1.5 give a
                            // height of round(300 / 1.5) = 200.
                            lp.height = Math.round(vv.getMeasuredWidth() / aspectRatio);
                        }

                        // 0 = height is fixed, derive width
                        if (mode == 0) {
                            // Example: a measured height of 200 and an aspect ratio of 1.5 give a
                            // width of round(200 * 1.5) = 300.
                            lp.width = Math.round(vv.getMeasuredHeight() * aspectRatio);
                        }

                        // The listener receives the new size before it is applied. With any mode
                        // other than 0 or 1, the unchanged layout sizes are reported.
                        if (sizeListener != null) {
                            sizeListener.onSizeChanged(result.getId(), lp.width, lp.height, mode);
                        }

                        vv.setLayoutParams(lp);

                        // Returning true lets the current draw pass go on.
                        return true;
                    }
                }
        );
    }

    /**
     * A null result or a missing context is ignored, and whatever was bound before is kept. The
     * audio badge is updated before the media check, so a result without media still shows or
     * hides it while the image stays as it was.
     */
    public void bind(Result result) {
        if (result == null) {
            return;
        }

        if (!hasContext()) {
            return;
        }

        this.result = result;

        if (result.isHasAudio()) {
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }

        if (AbstractListUtils.isEmpty(result.getMedias())) {
            return;
        }

        // The spinner is hidden again by whichever Glide callback fires, on success or failure.
        progressBar.setVisibility(View.VISIBLE);
        String url = result.getMedias().get(0).get("GIF_TINY").getUrl();

        DrawableLoaderTaskParams glideTaskParams = new GlideTaskParams<>(gifImage, url);
        glideTaskParams.setPlaceholder(result.getPlaceholderColorHex());
        glideTaskParams.setListener(new WeakRefContentLoaderTaskListener<CTX, ImageView>(getRef()) {
            @Override
            public void failure(CTX context, ImageView view, Drawable drawable) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(CTX context, ImageView view, Drawable drawable) {
                progressBar.setVisibility(View.GONE);
            }
        });

        Glide.with(getContext())
                .load(url)
                .apply(ImageOptions.create())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                     boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its default handling of the
                        // target, such as showing an error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                     Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource,
                                     boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(gifImage);
    }

    public void setSizeListener(SizeChangeListener listener) {
        // Passing null stops reporting, because adjustSizeOnPreDraw checks the listener each time
        // it runs.
        this.sizeListener = listener;
    }

    /**
     * Returns false when no adjustment was scheduled, as for a result without media. Returns true
     * when the resize will happen on the next pre-draw of itemView.
     */
    public boolean bindAndAdjust(final Result result, int mode) {

        if (result == null || AbstractListUtils.isEmpty(result.getMedias())) {
            return false;
        }

        if (!hasContext()) {
            return false;
        }

        // This only schedules the resize. Unlike bind, it does not store the result, so the share
        // dialog still uses whatever bind set.
        adjustSizeOnPreDraw(itemView, result, mode);

        return true;
    }

    // Show downloading progress
    class GifDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Default used when a button sets none; every button shown sets it before execute.
         */
        public ShareTarget target = ShareTarget.MAS;
        /**
         * Assigned at the start of doInBackground, before the download, so it holds a path even
         * when the download fails. The buttons read it only once done is true.
         */
        public String filePath;
        /**
         * Set only in onPostExecute, once the download is saved. The dialog buttons read it, with
         * the task's status, to choose between downloading and reusing filePath.
         */
        public boolean done = false;
        /**
         * Full GIF URL set by the pressing button. doInBackground reads this field rather than its
         * arguments, since execute is called with none.
         */
        public String url;

        @Override
        protected String doInBackground(String... f_url) {
            // 5120 bytes, used both as the read buffer size and as the BufferedInputStream size.
            final int BUFFER_SIZE = 1024 * 5;
            InputStream in;
            FileOutputStream out = null;
            BufferedInputStream bis = null;
            byte[] buffer;
            int output;

            // Files go into a GifCreator folder under the public DCIM directory.
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM) + "/GifCreator/";

            // The name comes from the current time to the second, so two downloads in the same
            // second map to one path. The delete below clears any earlier file at that path before
            // writing.
            filePath = path
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                    + ".gif";

            File file;

            try {

                buffer = new byte[BUFFER_SIZE];
                file = new File(filePath);
                // Creates the folder on first use; mkdirs returns false without throwing when the
                // folder already exists.
                file.getParentFile().mkdirs();
                file.delete();
                out = new FileOutputStream(file);

                URL url = new URL(this.url);
                // Firebase Performance wraps the connection so the request is recorded. instrument
                // returns Object, hence the cast back to URLConnection.
                URLConnection con = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                in = con.getInputStream();
                bis = new BufferedInputStream(in, BUFFER_SIZE);

                // This is -1 when the server sends no length, which turns off the percentage in
                // the loop.
                int length = con.getContentLength();
                int total = 0;

                // Progress is the share of the content length received so far. Example: 2560 of
                // 5120 bytes reports 50. With no content length (-1) no percentage is reported.
                while ((output = bis.read(buffer)) != -1){
                    total += output;
                    out.write(buffer, 0, output); // write
                    // Set progress percentage
                    if (length > 0) publishProgress(""+(int)((float) total / length * 100.0F));
                }

                out.flush();
                // Closed here so the file is complete before the media scanner is told about it;
                // the second close in finally has no further effect.
                out.close();

                // Asks the media scanner to index the new file so gallery apps list it.
                GifItemViewHolder.this.getContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))
                );

            } catch (Exception e) {
                e.printStackTrace();
                // A failed download leaves no partial file, and null tells onPostExecute it failed.
                new File(filePath).delete();
                return null;
            } finally {
                // Runs on success and on failure, closing whichever streams were opened; closing
                // bis also closes the connection stream it wraps.
                try {
                    if (out != null) out.close();
                    if (bis != null) bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // onPostExecute reads filePath; only a null return value matters to it.
            return "";
        }

        @Override
        protected void onPostExecute(String file_url) {

            // Runs on the main thread after doInBackground, and the confirmation area is shown for
            // both outcomes.
            confirmLayout.setVisibility(View.VISIBLE);

            // A failed download is reported, and done stays false: nothing is shared or opened.
            if (file_url == null) {
                confirmText.setText(getContext().getString(R.string.download_failed));
                return;
            }

            // Animates the check mark. The save icon switches to the open icon, matching the save
            // button's next action of opening the file.
            checkView.check();

            saveIcon.setImageResource(R.drawable.ic_open);
            confirmText.setText(getContext().getString(R.string.gif_saved));

            // Set before sharing, so every later press in this dialog reuses filePath instead of
            // downloading.
            done = true;

            // Only the target of the first press is shared automatically. Other buttons share on
            // their next press.
            switch (target) {
                case WHATASPP:
                    shareToWhatsapp("image/gif", filePath, "Via Tenor");
                    break;
                case FACEBOOK:
                    shareToFacebook("image/gif", filePath, "Via Tenor");
                    break;
                case TWITTER:
                    shareToTwitter("image/gif", filePath, "Via Tenor");
                    break;
                case MESSENGER:
                    shareToMessenger("image/gif", filePath, "Via Tenor");
                    break;
                case MAS:
                    shareToGeneric("image/gif", filePath, "Via Tenor");
                    break;
            }

            // Hides the confirmation area 1800 ms later. This is reached only on success, so a
            // failure message stays visible.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    confirmLayout.setVisibility(View.GONE);
                }
            }, 1800);
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            // Example: a progress value of "50" shows the downloading string followed by 50%.
            confirmText.setText(getContext().getString(R.string.downloading) + progress[0] + "%");
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before the download starts, showing the downloading text
            // with no percentage yet.
            confirmLayout.setVisibility(View.VISIBLE);
            confirmText.setText(getContext().getString(R.string.downloading));
        }
    }
}
