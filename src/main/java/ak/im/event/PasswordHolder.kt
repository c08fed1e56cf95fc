/*
 * Wraps one read-only string, pwd; being a plain class, its toString never prints the value.
 */
package ak.im.event

class PasswordHolder(val pwd: String)
