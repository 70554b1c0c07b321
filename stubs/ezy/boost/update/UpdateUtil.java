/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: settings shared by every update.
 */
package ezy.boost.update;

public class UpdateUtil {
    /** When set, a downloaded file is kept whatever its MD5. */
    public static boolean ignoreMD5Verify;
}
