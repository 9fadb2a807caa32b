/*
 * Runs a web GIF search and shows the results in a two-column grid. search writes the query into
 * the box and asks ApiClient; on success the adapter takes the query and the results together. The
 * grid then shows a full-width suggestion row followed by one cell per result, or a single
 * no-results row. Tapping a suggestion calls search again with that term, and the adapter
 * remembers each result's cell height by id so a cell bound again starts at that height.
 */
package com.nortaro.gifmaker.search.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.nortaro.gifmaker.R;
import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.network.ApiClient;
import com.tenor.android.core.widget.adapter.ListRVAdapter;
import com.tenor.android.core.widget.viewholder.StaggeredGridLayoutItemViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.gif.holder.GifItemViewHolder;
import app.gif.holder.NoResultsViewHolder;
import app.gif.holder.SuggestionViewHolder;
import contract.ItemContext;
import holder.SuggestionViewHolder.SuggestionClickListener;
import measure.SizeChangeListener;
import model.Suggestion;

/**
 * Results of a web GIF search for the query given as extra "KEY_QUERY": a row of suggested
 * terms, then one cell per GIF, or a no-results row when nothing matches.
 */
public class SearchActivity extends AppCompatActivity implements ItemContext {

    public static final String KEY_QUERY = "KEY_QUERY";

    /**
     * View types of the three kinds of row the adapter can produce.
     */
    private static final int TYPE_SUGGESTIONS = 0;
    private static final int TYPE_GIF = 1;
    private static final int TYPE_NO_RESULTS = 2;

    private EditText searchBox;
    private ResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_search);

        searchBox = findViewById(R.id.gs_et_search);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // An empty query searches nothing.
                String query = v.getText().toString().trim();
                if (!query.isEmpty()) {
                    search(query);
                }
                return true;
            }
        });

        RecyclerView resultList = findViewById(R.id.gs_rv_list);
        resultList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new ResultAdapter(this);
        resultList.setAdapter(adapter);

        // The first search runs the query passed in KEY_QUERY, which is how MainActivity starts
        // this screen.
        search(getIntent().getStringExtra(KEY_QUERY));
    }

    /**
     * Shows the query in the search box and replaces the grid with its results.
     */
    private void search(final String query) {
        // This also runs for a tapped suggestion, so the box shows the term whose results are
        // coming.
        searchBox.setText(query);
        ApiClient.search(query, new ApiClient.Callback<List<Result>>() {
            @Override
            public void success(List<Result> results) {
                // Set before insert so that getItemCount, read during notifyDataSetChanged, no
                // longer returns 0 and the suggestion row gets this query.
                adapter.query = query;
                adapter.insert(results, false);
            }
        });
    }

    /**
     * Row 0 holds the suggestions and spans the grid; the results follow. Nothing shows until the
     * first answer arrives.
     */
    private class ResultAdapter extends ListRVAdapter<SearchActivity, Result,
            StaggeredGridLayoutItemViewHolder<SearchActivity>> implements SizeChangeListener {

        /**
         * Null until the first answer arrives, which keeps the grid empty until then.
         */
        private String query;

        /** Height each result's cell got, so a cell bound again starts at that height. */
        private final Map<String, Integer> heights = new HashMap<>();

        ResultAdapter(SearchActivity activity) {
            super(activity);
        }

        @Override
        public int getItemCount() {
            // Example: 10 results give 11 rows, the suggestion row plus one per result. 0 results
            // give 1 row, the no-results row.
            if (query == null) {
                return 0;
            }
            return getList().isEmpty() ? 1 : getList().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With no results the single row is the no-results row, even though it sits at
            // position 0.
            if (getList().isEmpty()) {
                return TYPE_NO_RESULTS;
            }
            return position == 0 ? TYPE_SUGGESTIONS : TYPE_GIF;
        }

        @Override
        public StaggeredGridLayoutItemViewHolder<SearchActivity> onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            SearchActivity activity = getRef().get();
            if (viewType == TYPE_GIF) {
                return new GifItemViewHolder<>(inflater.inflate(R.layout.item_gif, parent, false), activity);
            }
            StaggeredGridLayoutItemViewHolder<SearchActivity> holder;
            if (viewType == TYPE_SUGGESTIONS) {
                holder = new SuggestionViewHolder<>(inflater.inflate(R.layout.item_suggestions, parent, false), activity);
            } else {
                holder = new NoResultsViewHolder<>(inflater.inflate(R.layout.item_no_results, parent, false), activity);
            }
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            return holder;
        }

        @Override
        public void onBindViewHolder(StaggeredGridLayoutItemViewHolder<SearchActivity> holder, int position) {
            if (holder instanceof SuggestionViewHolder) {
                SuggestionViewHolder<SearchActivity> row = (SuggestionViewHolder<SearchActivity>) holder;
                // A new listener is set on every bind, so a tap searches again from this screen.
                row.setClickListener(new SuggestionClickListener() {
                    @Override
                    public void onSuggestionClick(Suggestion suggestion) {
                        search(suggestion.getText());
                    }
                });
                row.setQuery(query);
            } else if (holder instanceof GifItemViewHolder) {
                GifItemViewHolder<SearchActivity> cell = (GifItemViewHolder<SearchActivity>) holder;
                // Row 0 is the suggestion row, so row 3 shows result 2.
                Result result = getList().get(position - 1);
                cell.bind(result);
                // A height stored for this result id is applied before bindAndAdjust, so the cell
                // starts at the height last reported for it.
                Integer height = heights.get(result.getId());
                if (height != null) {
                    cell.itemView.getLayoutParams().height = height;
                }
                cell.setSizeListener(this);
                cell.bindAndAdjust(result, 1);
            }
        }

        @Override
        public void onSizeChanged(String id, int width, int height, int mode) {
            // Only the height is kept, whatever the mode, and a later report for the same id
            // overwrites it.
            heights.put(id, height);
        }

        @Override
        public void insert(List<Result> results, boolean preventCombining) {
            // preventCombining is ignored: each answer replaces every result, while the stored
            // heights stay.
            getList().clear();
            getList().addAll(results);
            notifyDataSetChanged();
        }
    }
}
