/*
 * An empty Activity subclass that adds no behavior beyond what Activity itself provides.
 */
package com.view.asim.enterprise.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity {
}
