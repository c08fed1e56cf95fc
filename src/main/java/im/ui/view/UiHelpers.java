/*
 * Declares an empty, final helper class with no members.
 */
package im.ui.view;

public final class UiHelpers {
}
