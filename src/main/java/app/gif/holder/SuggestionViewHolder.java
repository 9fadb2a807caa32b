/*
 * Holds a grid cell that contains a search suggestion list. The constructor spaces the list's
 * items, setClickListener forwards taps on suggestions to the given listener, and setQuery passes
 * the list the query that suggestions are built for.
 */
package app.gif.holder;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.gifmaker.R;
import com.nortaro.gifmaker.sdk.widget.SearchSuggestionRecyclerView;
import com.tenor.android.core.util.AbstractUIUtils;
import com.tenor.android.core.widget.viewholder.StaggeredGridLayoutItemViewHolder;

import contract.ItemContext;

import holder.SuggestionViewHolder.SuggestionClickListener;

public class SuggestionViewHolder<CTX extends ItemContext> extends StaggeredGridLayoutItemViewHolder<CTX> {

    private final SearchSuggestionRecyclerView suggestionView;

    private final int itemSpacing;

    public SuggestionViewHolder(View rootView, CTX context) {
        super(rootView, context);
        suggestionView = rootView.findViewById(
                R.id.gspv_rv_pivotlist);

        // itemSpacing is final, so it must also be set on this early return; without a context, no
        // decoration is added.
        if (!hasContext()) {
            itemSpacing = 0;
            return;
        }

        itemSpacing = AbstractUIUtils.dpToPx(getContext(), 1f);
        // Each item gets 1 dp on its left and right, so neighbouring items sit 2 dp apart.
        suggestionView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = itemSpacing;
                outRect.right = itemSpacing;
            }
        });
    }

    public void setClickListener(SuggestionClickListener listener) {
        suggestionView.setOnSearchSuggestionClickListener(listener);
    }

    public void setQuery(String query) {
        // A null or empty query is ignored, and the list keeps its previous query.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        suggestionView.setQuery(query);
    }
}
