/*
 * Declares an empty final class with no fields or methods.
 */
package im.ui.view;

public final class DeviceItemViewTag {

}
