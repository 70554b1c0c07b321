/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: hears of a failed check or download.
 */
package ezy.boost.update;

public interface OnFailureListener {
    void onFailure(UpdateError error);
}
