package ui.security.interfaces;

/**
 * Implemented by the activity hosting SecuritySuccessFragment: its OK button was pressed.
 */
public interface OnOKPressedListener {
    void onOKPressed();
}
