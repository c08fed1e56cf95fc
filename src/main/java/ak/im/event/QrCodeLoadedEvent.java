/*
 * Empty class with no fields, so an instance signals only through its type.
 */
package ak.im.event;

public class QrCodeLoadedEvent { }
