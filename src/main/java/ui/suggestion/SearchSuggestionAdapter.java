/*
 * Shows search suggestions as list rows, inflating one layout per row and binding each Suggestion
 * together with the click listener given to setListener. Each row's view type comes from its
 * suggestion's own type, but onCreateViewHolder does not use it and builds a SuggestionViewHolder
 * for every type. insert swaps in a whole new list and redraws.
 */
package ui.suggestion;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nortaro.gifmaker.R;
import com.tenor.android.core.util.AbstractListUtils;
import com.tenor.android.core.view.IBaseView;
import com.tenor.android.core.widget.adapter.ListRVAdapter;
import com.tenor.android.core.widget.viewholder.StaggeredGridLayoutItemViewHolder;

import java.util.List;

import model.Suggestion;
import holder.SuggestionViewHolder;

public class SearchSuggestionAdapter<CTX extends IBaseView> extends ListRVAdapter<CTX, Suggestion, StaggeredGridLayoutItemViewHolder<CTX>> {
  private SuggestionViewHolder.SuggestionClickListener listener;

  public SearchSuggestionAdapter(CTX ref) {
    super(ref);
  }

  @Override
  public void onBindViewHolder(StaggeredGridLayoutItemViewHolder<CTX> holder, int position) {
    // Holders created here are always SuggestionViewHolder, so this check only matters for holders
    // from elsewhere; bind receives the current listener, which stays null until setListener is
    // called.
    if (holder instanceof SuggestionViewHolder) {
      ((SuggestionViewHolder) holder).bind(getList().get(position), listener);
    }
  }

  @Override
  public StaggeredGridLayoutItemViewHolder<CTX> onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // Passing false for attachToRoot lets the RecyclerView attach the row itself while the parent
    // still supplies layout params.
    return new SuggestionViewHolder<>(inflater.inflate(R.layout.item_search_suggestion, parent, false), getRef());
  }

  public void setListener(SuggestionViewHolder.SuggestionClickListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return getList().size();
  }

  @Override
  public int getItemViewType(int position) {
    return getList().get(position).getType();
  }

  @Override
  public void insert(List<Suggestion> sorted, boolean preventCombining) {
    // An empty input keeps the current suggestions and only triggers a redraw; preventCombining is
    // ignored.
    if(AbstractListUtils.isEmpty(sorted)){
      notifyDataSetChanged();
      return;
    }

    // Replaces rather than appends: three old suggestions followed by two sorted ones leave two
    // rows.
    getList().clear();
    getList().addAll(sorted);
    notifyDataSetChanged();
  }
}
