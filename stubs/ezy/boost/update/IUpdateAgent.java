/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: what a prompter acts through.
 */
package ezy.boost.update;

public interface IUpdateAgent {
    UpdateInfo getInfo();

    void update();

    void ignore();
}
