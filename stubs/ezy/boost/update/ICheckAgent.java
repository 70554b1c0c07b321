/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: what a checker hands its answer to.
 */
package ezy.boost.update;

public interface ICheckAgent {
    void setInfo(String info);
}
