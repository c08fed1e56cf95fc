/*
 * Empty marker interface that declares no members, so implementing it adds only a type.
 */
package app.smack;

public interface ExtensionMarker{
}
