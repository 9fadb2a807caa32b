package contract;

import com.tenor.android.core.view.IBaseView;

/**
 * A screen that shows GIF results (GifItemViewHolder, SuggestionViewHolder, NoResultsViewHolder).
 */
public interface ItemContext extends IBaseView {
}
