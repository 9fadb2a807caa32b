/*
 * Holds a grid cell for when a search has no results; it binds no data and only passes its view
 * and context to the base holder.
 */
package app.gif.holder;

import android.view.View;

import com.tenor.android.core.widget.viewholder.StaggeredGridLayoutItemViewHolder;

import contract.ItemContext;

public class NoResultsViewHolder<CTX extends ItemContext> extends StaggeredGridLayoutItemViewHolder<CTX> {
    public NoResultsViewHolder(View rootView, CTX context) {
        super(rootView, context);
    }
}
