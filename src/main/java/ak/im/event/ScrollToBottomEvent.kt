/*
 * Class with no data; its meaning lies solely in its type.
 */
package ak.im.event

class ScrollToBottomEvent
