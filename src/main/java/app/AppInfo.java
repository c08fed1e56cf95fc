package app;

import app.res.AppConstants;

/**
 * What makes this app's process known to its broadcasts: their actions end with SUFFIX, so they
 * reach only this run of the app.
 */
public class AppInfo {
    public static final String SUFFIX = AppConstants.actionSuffix;
}
