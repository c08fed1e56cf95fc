package app.util3

import java.io.File

/**
 * Returns a one-line description of this file, optionally followed by a related file and a reason.
 */
fun File.describe(to: File?, error: String?): String = buildString {
    append("$this")
    // Suffixes appear only for non-null arguments, e.g. "a -> b: denied".
    to?.let { append(" -> $to") }
    error?.let { append(": $error") }
}
