/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: turns the fetched text into an UpdateInfo.
 */
package ezy.boost.update;

public interface IUpdateParser {
    UpdateInfo parse(String source) throws Exception;
}
