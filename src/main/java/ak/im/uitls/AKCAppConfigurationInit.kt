/*
 * configed is cleared before the task is queued. Until the new run ends, code that checks it sees
 * the configuration as not yet loaded, even if an earlier load had finished.
 */
package ak.im.uitls

import org.jetbrains.anko.doAsync

/**
 * Loads the configuration again on a background thread: the copy cached on the last run, then the
 * remote file (the test one while the "configdebug" flag is set); configed turns true when it is
 * done. Kept beside AKCAppConfiguration so that the object builds before InitConfigTask does.
 */
fun AKCAppConfiguration.initConfig() {
    configed = false
    doAsync(task = InitConfigTask)
}
