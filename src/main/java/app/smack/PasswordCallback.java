package app.smack;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Defines a callback for an {@code Callback} that requires a password.
 */
public class PasswordCallback implements ExtensionMarker, Serializable {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 2267422647454909926L;

    private String prompt; // The prompt used to ask for the password

    private char[] password; // The retrieved password, may be {@code null}

    /**
     * Tells whether or not there is an echo during password entry.
     */
    boolean echoOn;

    /**
     * Constructs a {@code PasswordCallback} with the provided prompt and features. No
     * default value is provided.
     * @param prompt
     *            The non-null prompt used to request the password. The prompt
     *            cannot be the empty string.
     * @param echoOn
     *            {@code true} if the password should be displayed as it is
     *            being typed, otherwise {@code false}.
     * @throws IllegalArgumentException
     *            If {@code prompt} is {@code null} or the empty string.
     */
    public PasswordCallback(String prompt, boolean echoOn) {
        super();
        setPrompt(prompt);
        // This field is package-private, so code in app.smack can change it after construction.
        this.echoOn = echoOn;
    }

    private void setPrompt(String prompt) throws IllegalArgumentException {
        if (prompt != null && prompt.length() != 0) {
            this.prompt = prompt;
        } else {
            throw new IllegalArgumentException("auth.14"); //$NON-NLS-1$
        }
    }

    /**
     * Clears the password.
     */
    public void clearPassword() {
        if (password != null) {
            // Overwrites the stored characters with '\0' in place. The array stays non-null with
            // the same length, so getPassword afterwards returns that many zero chars rather than
            // null.
            Arrays.fill(password, '\0');
        }
    }

    /**
     * Get the password.
     * @return A copy of the retrieved password, or {@code null} for no
     *         password.
     */
    public char[] getPassword() {
        // Returns a fresh copy each time. Wiping the returned array does not touch the stored one;
        // only clearPassword does.
        if (password != null) {
            int length = password.length;
            char[] result = new char[length];
            System.arraycopy(password, 0, result, 0, length);
            return result;
        }
        return null;
    }

    /**
     * Get the prompt.
     * @return The prompt used to ask for the password.
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * Tells whether the password is echoed while it is typed.
     * @return {@code true} if the password is echoed.
     */
    public boolean isEchoOn() {
        return echoOn;
    }

    /**
     * Set the retrieved password. A copy of the provided password is made.
     * @param password
     *            The password to set, or {@code null}.
     */
    public void setPassword(char[] password) {
        // A null argument just drops the reference and does not zero the previous array first.
        if (null == password) {
            this.password = password;
        } else {
            // The stored copy is independent of the caller's array, so later edits or wiping by
            // the caller have no effect here.
            this.password = new char[password.length];
            System.arraycopy(password, 0, this.password, 0, this.password.length);
        }
    }
}
