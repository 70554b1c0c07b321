/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: the parsed update information.
 */
package ezy.boost.update;

public class UpdateInfo {
    public boolean hasUpdate;
    public boolean isSilent;
    public boolean isForce;
    public boolean isIgnorable;
    public String url;
    public String md5;
}
