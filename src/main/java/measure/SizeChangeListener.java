package measure;

/**
 * Told the layout size a cell got for a result. mode 1 derived the height, mode 0 the width.
 */
public interface SizeChangeListener {
    /**
     * id is the id of the result the cell shows.
     */
    void onSizeChanged(String id, int width, int height, int mode);
}
