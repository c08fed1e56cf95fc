/*
 * Declares an empty final class in this package with no declared members.
 */
package ak.im.module;

public final class ModuleHolder
{
}
