/*
 * Callback with a single no-argument notification that something has changed.
 */
package ak.im.listener2

interface ChangeListener{
    fun onChange()
}
