// Stand-in for the Tenor SDK's ListRVAdapter: a RecyclerView adapter over a list, owned by a screen.
package com.tenor.android.core.widget.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.tenor.android.core.view.IBaseView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ListRVAdapter<CTX extends IBaseView, T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final WeakReference<CTX> ref;
    private final List<T> list = new ArrayList<>();

    public ListRVAdapter(CTX ref) {
        this.ref = new WeakReference<>(ref);
    }

    public List<T> getList() {
        return list;
    }

    /** The owning screen, kept weakly. */
    public WeakReference<CTX> getRef() {
        return ref;
    }

    /** Puts new items into the list and redraws. */
    public abstract void insert(List<T> list, boolean preventCombining);
}
