/*
 * Callback that receives an integer event code together with the long node it concerns.
 */
package com.eltatro.libzt;

public interface EltaTroEventListener {

	public abstract void onEltaTroEvent(long node, int event);

}
