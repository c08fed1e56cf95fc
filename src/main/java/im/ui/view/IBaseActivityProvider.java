/*
 * Lets a host expose its IBaseActivity helper to code that knows only this interface.
 */
package im.ui.view;

import ak.im.ui.activity.IBaseActivity;

/**
 * A host that hands out its IBaseActivity helper.
 */
public interface IBaseActivityProvider {

    IBaseActivity getIBaseActivity();
}
