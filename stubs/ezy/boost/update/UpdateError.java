/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: a failed check or download.
 */
package ezy.boost.update;

public class UpdateError extends Throwable {
    public final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }
}
