/*
 * SafetyCardPresenter reports the outcome of a refresh through these methods, one method for each
 * combination of bound and readable.
 */
package safetycard;

/**
 * Told the state of the safety card: whether the signed-in user has a card bound (binding) or not
 * (unBinding), and whether a card can be read now (online) or not (offline); bindingOnLineDiff is
 * a readable card that is not the bound one.
 */
public interface SafetyCardListener {
    void bindingOffline();

    void unBindingOffline();

    void bindingOnline();

    void unBindingOnline();

    void bindingOnLineDiff();
}
