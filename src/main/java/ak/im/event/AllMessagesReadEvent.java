/*
 * Empty class with no fields, so an instance carries meaning only through its type.
 */
package ak.im.event;

public class AllMessagesReadEvent { }
