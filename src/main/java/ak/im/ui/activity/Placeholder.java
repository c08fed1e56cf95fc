/*
 * Empty final class with no members.
 */
package ak.im.ui.activity;

public final class Placeholder {}
