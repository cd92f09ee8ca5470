package mvp;

/**
 * Marker interface for the views a presenter drives.
 */
public interface MvpView {
}
