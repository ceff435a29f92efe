/*
 * Abstracts a dialog that can be checked for visibility, dismissed, released and asked for its
 * controller.
 */
package popup;

import controller.DialogController;

public interface DialogWrapper {
    void dismiss();

    DialogController getController();

    boolean isShowing();

    void release();
}
