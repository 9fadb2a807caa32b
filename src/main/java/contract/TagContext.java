package contract;

import com.tenor.android.core.view.IBaseView;

/**
 * A screen that shows tags (TagViewHolder).
 */
public interface TagContext extends IBaseView {
}
