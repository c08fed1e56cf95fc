/*
 * A logging contract of fifteen abstract methods, five levels times three argument shapes, with no
 * state and no default bodies, so an implementation must supply all fifteen. Kotlin picks among
 * the overloads by parameter list: (tag, msg), (tag, msg, tr) or (tag, tr).
 */
package logging

/**
 * Log sink handed to the disguise (mask) app: one method per level, each with a message, a
 * message and a throwable, or a throwable alone.
 */
interface Logger {
    fun d(tag: String, msg: String)
    fun e(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun v(tag: String, msg: String)
    fun w(tag: String, msg: String)

    fun d(tag: String, msg: String, tr: Throwable)
    fun e(tag: String, msg: String, tr: Throwable)
    fun i(tag: String, msg: String, tr: Throwable)
    fun v(tag: String, msg: String, tr: Throwable)
    fun w(tag: String, msg: String, tr: Throwable)

    fun d(tag: String, tr: Throwable)
    fun e(tag: String, tr: Throwable)
    fun i(tag: String, tr: Throwable)
    fun v(tag: String, tr: Throwable)
    fun w(tag: String, tr: Throwable)
}
