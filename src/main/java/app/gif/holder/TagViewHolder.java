/*
 * Shows one tag as a grid cell with its name and image, and opens the search screen for the tag's
 * search term when the cell is tapped. bind stores the tag, then sets the name and loads the image
 * through setName and loadImage. Both return the holder so the calls chain. openSearch later reads
 * the stored tag through getTag.
 */
package app.gif.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortaro.gifmaker.R;
import com.nortaro.gifmaker.search.activity.SearchActivity;
import com.tenor.android.core.loader.DrawableLoaderTaskParams;
import com.tenor.android.core.loader.GlideTaskParams;
import com.tenor.android.core.loader.WeakRefContentLoaderTaskListener;
import com.tenor.android.core.model.impl.Tag;
import com.tenor.android.core.widget.viewholder.StaggeredGridLayoutItemViewHolder;

import contract.TagContext;

import com.bumptech.glide.load.engine.GlideException;

import image.ImageOptions;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

public class TagViewHolder<CTX extends TagContext> extends StaggeredGridLayoutItemViewHolder<CTX> {

    private final ImageView imageView;

    private final TextView nameView;

    private final ProgressBar progressBar;

    /**
     * Set by bind and read through getTag when the cell is tapped.
     */
    private Tag tag;

    public TagViewHolder(View rootView, CTX context) {
        super(rootView, context);
        imageView = rootView.findViewById(R.id.it_iv_image);
        nameView = rootView.findViewById(R.id.it_tv_name);
        progressBar = rootView.findViewById(R.id.it_pb_loading);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    private void openSearch() {
        if (!hasContext()) {
            return;
        }

        // Without a context nothing opens. The tag's search term travels in the KEY_QUERY extra.
        Intent searchIntent = new Intent(getContext(), SearchActivity.class);

        searchIntent.putExtra("KEY_QUERY", getTag().getSearchTerm());

        getContext().startActivity(searchIntent);
    }

    private TagViewHolder<CTX> loadImage(String imageUrl) {
        // A null or empty URL leaves the image and the spinner as they were.
        if (TextUtils.isEmpty(imageUrl)) {
            return this;
        }

        // Hidden again by whichever Glide callback fires, on success or failure.
        progressBar.setVisibility(View.VISIBLE);

        DrawableLoaderTaskParams glideTaskParams = new GlideTaskParams<>(imageView, imageUrl);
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
                .load(imageUrl)
                .apply(ImageOptions.create())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                     boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false keeps Glide's default handling of the target, such as
                        // showing an error drawable.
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
                .into(imageView);

        return this;
    }

    private TagViewHolder setName(CharSequence name) {
        // A null name leaves the previous text in place, so a reused cell keeps its old name.
        if (name == null) {
            return this;
        }
        nameView.setText(name);

        return this;
    }

    public Tag getTag() {
        return tag;
    }

    public void bind(Tag tag) {
        // A null tag is ignored, and the tag bound earlier stays in place.
        if (tag == null) {
            return;
        }

        this.tag = tag;

        // The name is set before the image load starts. setName returns this, which lets loadImage
        // chain off it.
        setName(tag.getName())
                .loadImage(tag.getImage());
    }
}
