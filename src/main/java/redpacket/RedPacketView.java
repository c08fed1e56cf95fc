/*
 * The presenter reads the recipient through the three getters and sends its results back through
 * the other methods. The two extended interfaces add their own members to every implementer.
 */
package redpacket;

import im.ui.view.AutoDisposeCapable;
import im.ui.view.IBaseActivityProvider;

/**
 * The send-red-packet screen as RedPacketPresenter drives it: who the packet goes to (name, with,
 * session type), the theme list and the pay dialog to show, the pay result and closing the page.
 */
public interface RedPacketView extends AutoDisposeCapable, IBaseActivityProvider {
    String getName();

    String getWith();

    String getSessionType();

    void refreshRedPackagesTheme(RedPackageTheme redPackageTheme);

    void showPayDialog(CheckRedPocket checkRedPocket);

    void handleDialog(boolean result);

    void closePage();
}
