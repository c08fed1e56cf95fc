package common;

/**
 * An entry of a list the contact screens show (a user, a group, a section title); UserManager
 * keeps the contact list's entries under this type.
 */
public interface ListItem {
}
