/*
 * Gives access to the host's IBaseActivity; DownloadFragment casts its activity to this type to
 * reach dialog helpers.
 */
package ak.im.ui.activity;

public interface IBaseActivityHolder {

    IBaseActivity getIBaseActivity();
}
