/*
 * Entry screen of the GIF search: a search box and a two-column grid of trending tags. Submitting
 * a non-empty query starts SearchActivity with the query in KEY_QUERY. The tags come from
 * ApiClient once at creation and fill TagAdapter, whose cells are TagViewHolders tied to this
 * activity.
 */
package com.nortaro.gifmaker.search.activity;

import android.content.Intent;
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
import com.tenor.android.core.model.impl.Tag;
import com.tenor.android.core.network.ApiClient;
import com.tenor.android.core.widget.adapter.ListRVAdapter;

import java.util.List;

import app.gif.holder.TagViewHolder;
import contract.TagContext;

/**
 * Home of the web GIF search: a search box and a grid of the trending tags. A tag or a submitted
 * query opens SearchActivity.
 */
public class MainActivity extends AppCompatActivity implements TagContext {

    private TagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_search);

        EditText searchBox = findViewById(R.id.gs_et_search);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions leaves them to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // An empty query searches nothing.
                String query = v.getText().toString().trim();
                if (!query.isEmpty()) {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    intent.putExtra(SearchActivity.KEY_QUERY, query);
                    startActivity(intent);
                }
                // Returns true even for an empty query, so the search key is consumed and nothing
                // else reacts to it.
                return true;
            }
        });

        RecyclerView tagList = findViewById(R.id.gs_rv_list);
        // Two columns whose cells may differ in height, laid out top to bottom.
        tagList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new TagAdapter(this);
        tagList.setAdapter(adapter);

        ApiClient.getTrendingTags(new ApiClient.Callback<List<Tag>>() {
            @Override
            public void success(List<Tag> tags) {
                // The trending tags are fetched once per onCreate, and the adapter replaces its
                // list with them.
                adapter.insert(tags, false);
            }
        });
    }

    /**
     * One TagViewHolder cell per trending tag.
     */
    private static class TagAdapter extends ListRVAdapter<MainActivity, Tag, TagViewHolder<MainActivity>> {

        /**
         * The class is static, so the adapter holds no implicit reference to the enclosing
         * activity and reaches it only through getRef.
         */
        TagAdapter(MainActivity activity) {
            super(activity);
        }

        @Override
        public TagViewHolder<MainActivity> onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder<>(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tag, parent, false), getRef().get());
        }

        @Override
        public void onBindViewHolder(TagViewHolder<MainActivity> holder, int position) {
            holder.bind(getList().get(position));
        }

        @Override
        public int getItemCount() {
            return getList().size();
        }

        @Override
        public void insert(List<Tag> tags, boolean preventCombining) {
            // preventCombining is ignored: every insert clears the list and shows only the new
            // tags.
            getList().clear();
            getList().addAll(tags);
            notifyDataSetChanged();
        }
    }
}
