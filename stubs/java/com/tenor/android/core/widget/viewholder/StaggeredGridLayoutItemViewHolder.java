// Stand-in for the Tenor SDK's StaggeredGridLayoutItemViewHolder: a cell that keeps its screen weakly.
package com.tenor.android.core.widget.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tenor.android.core.view.IBaseView;

import java.lang.ref.WeakReference;

public class StaggeredGridLayoutItemViewHolder<CTX extends IBaseView> extends RecyclerView.ViewHolder {
    private final WeakReference<CTX> ref;

    public StaggeredGridLayoutItemViewHolder(View itemView, CTX context) {
        super(itemView);
        ref = new WeakReference<>(context);
    }

    /** True while the owning screen is still alive. */
    public boolean hasContext() {
        return ref.get() != null;
    }

    /** The context the cell was inflated with. */
    public Context getContext() {
        return itemView.getContext();
    }

    public WeakReference<CTX> getRef() {
        return ref;
    }
}
