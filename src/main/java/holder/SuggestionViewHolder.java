/*
 * Holds one suggestion chip whose root view is the TextView itself. bind shows a suggestion's text
 * and sets a click handler that passes that suggestion to the given listener, which must not be
 * null.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import com.tenor.android.core.view.IBaseView;
import com.tenor.android.core.widget.viewholder.StaggeredGridLayoutItemViewHolder;

import java.lang.ref.WeakReference;

import model.Suggestion;

/**
 * One suggestion chip (layout item_search_suggestion, a TextView).
 */
public class SuggestionViewHolder<CTX extends IBaseView> extends StaggeredGridLayoutItemViewHolder<CTX> {

    /**
     * Told which suggestion was tapped.
     */
    public interface SuggestionClickListener {
        void onSuggestionClick(Suggestion suggestion);
    }

    private final TextView textView;

    public SuggestionViewHolder(View rootView, WeakReference<CTX> ref) {
        // The superclass gets whatever the weak reference holds at construction, which is null if
        // the context is already gone.
        super(rootView, ref.get());
        // The inflated root must be a TextView, or this cast throws.
        textView = (TextView) rootView;
    }

    public void bind(final Suggestion suggestion, final SuggestionClickListener listener) {
        textView.setText(suggestion.getText());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSuggestionClick(suggestion);
            }
        });
    }
}
