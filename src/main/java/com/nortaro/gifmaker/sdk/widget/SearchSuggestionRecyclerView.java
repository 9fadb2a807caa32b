/*
 * Shows search-term suggestions in one horizontal row. setQuery asks ApiClient for the terms
 * related to a query, wraps each term in a Suggestion and inserts them into the adapter. Taps on a
 * chip reach the listener given to setOnSearchSuggestionClickListener through that same adapter.
 */
package com.nortaro.gifmaker.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tenor.android.core.network.ApiClient;
import com.tenor.android.core.view.IBaseView;

import java.util.ArrayList;
import java.util.List;

import holder.SuggestionViewHolder;
import model.Suggestion;
import ui.suggestion.SearchSuggestionAdapter;

/**
 * Horizontal list of the search terms suggested for a query.
 */
public class SearchSuggestionRecyclerView extends RecyclerView implements IBaseView {

    private final SearchSuggestionAdapter<SearchSuggestionRecyclerView> adapter;

    public SearchSuggestionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // false keeps the row in normal order, with the first suggestion at the start.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SearchSuggestionAdapter<>(this);
        setAdapter(adapter);
    }

    /**
     * Asks the server for the terms related to the query and puts them into the list.
     */
    public void setQuery(String query) {
        // Each call starts a new request, and the list changes only when its answer arrives.
        ApiClient.getSearchSuggestions(query, new ApiClient.Callback<List<String>>() {
            @Override
            public void success(List<String> terms) {
                List<Suggestion> suggestions = new ArrayList<>();
                for (String term : terms) {
                    suggestions.add(new Suggestion(term));
                }
                // The terms keep the order the server returned them in.
                adapter.insert(suggestions, false);
            }
        });
    }

    public void setOnSearchSuggestionClickListener(SuggestionViewHolder.SuggestionClickListener listener) {
        adapter.setListener(listener);
    }
}
