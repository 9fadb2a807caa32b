package listener;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Pre-draw listener that hands the view it was made for to onViewPreDraw.
 */
public abstract class PreDrawListener<T extends View> implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Kept so that onViewPreDraw gets this same view on every frame.
     */
    private final T view;

    public PreDrawListener(T view) {
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        return onViewPreDraw(view);
    }

    /**
     * Returns true to let the current frame draw.
     */
    public abstract boolean onViewPreDraw(T view);
}
