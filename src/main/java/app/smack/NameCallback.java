package app.smack;

import java.io.Serializable;

/**
 * Defines a callback for an {@code Callback} that requires a user name.
 */
public class NameCallback implements ExtensionMarker, Serializable {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3770938795909392253L;

    private String prompt; // The prompt used to request the name

    private String defaultName; // Default name to be used if one is not received via {@code setName}.

    private String name; // The name set via {@code setName}

    /**
     * Constructs a {@code NameCallback} with the provided prompt.
     * @param prompt
     *            The non-null prompt used to request the name. The prompt
     *            cannot be the empty string.
     * @throws IllegalArgumentException
     *            If {@code prompt} is {@code null} or the empty string.
     */
    public NameCallback(String prompt) {
        // Throws before any field is set when the prompt is null or empty. With this constructor
        // defaultName stays null.
        super();
        // prompt is not null or empty string
        setPrompt(prompt);
    }

    /**
     * Constructs a {@code NameCallback} with the provided prompt and default
     * name.
     * @param prompt
     *            The non-null prompt used to request the name. The prompt
     *            cannot be the empty string.
     * @param defaultName
     *            The non-null default name. The defaultName cannot be the empty
     *            string.
     * @throws IllegalArgumentException
     *            If {@code prompt} or {@code defaultName} is {@code null} or the empty string.
     */
    public NameCallback(String prompt, String defaultName) {
        super();
        // prompt is not null or empty string
        setPrompt(prompt);
        // defaultName is not null or empty string
        setDefaultName(defaultName);
    }

    /*
     * Set the default name
     */
    private void setDefaultName(String defaultName) {
        // Null and empty are both rejected. Once set, the default name is never empty, and no
        // public setter replaces it.
        if (null != defaultName && 0 != defaultName.length()) {
            this.defaultName = defaultName;
        } else {
            throw new IllegalArgumentException("auth.1E"); //$NON-NLS-1$
        }
    }

    /*
     * Set the prompt
     */
    private void setPrompt(String prompt) {
        // The prompt is not null or empty string
        if (null != prompt && 0 != prompt.length()) {
            this.prompt = prompt;
        } else {
            throw new IllegalArgumentException("auth.14"); //$NON-NLS-1$
        }
    }

    /**
     * Get the default name.
     * @return The name.
     */
    public String getDefaultName() {
        return this.defaultName;
    }

    /**
     * Get the retrieved name.
     * @return The name retrieved, possibly {@code null}.
     */
    public String getName() {
        // Stays null until setName is called. It is never filled from defaultName here, so callers
        // must fall back to getDefaultName themselves.
        return this.name;
    }

    /**
     * Get the prompt used to ask for the name. For example: Enter your name.
     * @return The prompt used to ask for the name.
     */
    public String getPrompt() {
        return this.prompt;
    }

    /**
     * Set the retrieved name. This may or may not be the default name.
     * @param name
     *            The name to be retrieved, or {@code null}.
     */
    public void setName(String name) {
        // There is no validation, so null and the empty string are both accepted, unlike the
        // prompt and default name.
        this.name = name;
    }
}
