/*
 * A single ID number check that returns a short result code. AccountApplyPresenter extends it.
 */
package ak.im.presenter;

public interface IdNumberValidator {
    short checkIDNO();
}
