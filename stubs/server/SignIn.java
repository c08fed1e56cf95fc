/* Stand-in server: the sign-in part's handlers (see Handlers). */
package server;

public final class SignIn {
    private SignIn() {}

    public static void register() {
    }
}
