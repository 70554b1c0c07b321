/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: fetches the update information from the check URL.
 */
package ezy.boost.update;

public interface IUpdateChecker {
    void check(ICheckAgent agent, String url);
}
