package ak.im.ui.activity

import im.ui.view.AutoDisposeCapable

/**
 * What fragments need from their host activity: its IBaseActivity helper and an AutoDispose
 * converter bound to its lifecycle.
 */
interface ActivityCallback : IBaseActivityHolder, AutoDisposeCapable
