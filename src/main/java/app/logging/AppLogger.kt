/*
 * Implements the Logger interface by passing each call on to the app's Log utility. The tag is
 * built as appTag, a hyphen and then the caller's tag, so appTag "App" with tag "Net" becomes
 * "App-Net".
 */
package app.logging

import ak.im.utils.Log
import logging.Logger

/**
 *  Forwards all log calls to [Log], prefixing every tag with the app tag.
 */
internal class AppLogger(private val appTag: String):Logger {

    /**
     * These overloads take a message only.
     */
    override fun d(tag: String, msg: String) {
        Log.d("$appTag-$tag",msg)
    }

    override fun e(tag: String, msg: String) {
        Log.e("$appTag-$tag",msg)
    }

    override fun i(tag: String, msg: String) {
        Log.i("$appTag-$tag",msg)
    }

    override fun v(tag: String, msg: String) {
        Log.v("$appTag-$tag",msg)
    }

    override fun w(tag: String, msg: String) {
        Log.w("$appTag-$tag",msg)
    }

    /**
     * These overloads pass the message and the throwable through unchanged.
     */
    override fun d(tag: String, msg: String, tr: Throwable) {
        Log.d("$appTag-$tag",msg,tr)
    }

    override fun e(tag: String, msg: String, tr: Throwable) {
        Log.e("$appTag-$tag",msg,tr)
    }

    override fun i(tag: String, msg: String, tr: Throwable) {
        Log.i("$appTag-$tag",msg,tr)
    }

    override fun v(tag: String, msg: String, tr: Throwable) {
        Log.v("$appTag-$tag",msg,tr)
    }

    override fun w(tag: String, msg: String, tr: Throwable) {
        Log.w("$appTag-$tag",msg,tr)
    }

    /**
     * These overloads log a throwable with no message.
     */
    override fun d(tag: String, tr: Throwable) {
        Log.d("$appTag-$tag",tr)
    }

    override fun e(tag: String, tr: Throwable) {
        Log.e("$appTag-$tag",tr)
    }

    override fun i(tag: String, tr: Throwable) {
        Log.i("$appTag-$tag",tr)
    }

    override fun v(tag: String, tr: Throwable) {
        Log.v("$appTag-$tag",tr)
    }

    override fun w(tag: String, tr: Throwable) {
        Log.w("$appTag-$tag",tr)
    }
}
