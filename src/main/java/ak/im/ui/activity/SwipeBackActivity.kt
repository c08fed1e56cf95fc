package ak.im.ui.activity

/**
 * Base of the screens that close with a drag from the left edge; the swipe-back layout and its
 * gesture come from SlideBaseActivity.
 */
open class SwipeBackActivity : SlideBaseActivity()
