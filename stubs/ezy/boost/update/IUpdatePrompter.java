/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: asks the user whether to update.
 */
package ezy.boost.update;

public interface IUpdatePrompter {
    void prompt(IUpdateAgent agent);
}
