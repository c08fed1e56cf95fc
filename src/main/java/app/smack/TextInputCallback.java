package app.smack;

import java.io.Serializable;

/**
 * Defines a callback for an {@code Callback} that requires a text input.
 */
public class TextInputCallback implements ExtensionMarker, Serializable {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -8064222478852811804L;

    private String prompt; //  The prompt used to request the input.  must be a non-null string.
    private String defaultText;   // Default input to be used if there is no input set by {@code setText}.
    private String text; // The input sets by {@code setText}.

    /**
     * Constructs a {@code TextInputCallback} with the provided prompt.
     * @param prompt
     *            The non-null prompt used to request the input. The prompt
     *            cannot be the empty string.
     * @throws IllegalArgumentException
     *            If {@code prompt} is {@code null} or the empty string.
     */
    public TextInputCallback(String prompt) {
        // Throws before any field is set when the prompt is null or empty. With this constructor
        // defaultText stays null.
        super();
        // prompt is not null or empty string
        setPrompt(prompt);
    }

    /**
     * Constructs a {@code TextInputCallback} with the provided prompt and default
     * input.
     * @param prompt
     *            The non-null prompt used to request the input. The prompt
     *            cannot be the empty string.
     * @param defaultText
     *            The non-null default input. The defaultText cannot be the
     *            empty string.
     * @throws IllegalArgumentException
     *            If {@code prompt} or {@code defaultText} is {@code null} or the empty string.
     */
    public TextInputCallback(String prompt, String defaultText) {
        // The prompt is checked first, so a bad prompt is reported even when defaultText is also
        // bad.
        super();
        // prompt is not null or empty string
        setPrompt(prompt);
        // defaultText is not null or empty string
        setDefaultText(defaultText);
    }

    /*
     * Set the default text.
     */
    private void setDefaultText(String defaultText) {
        // Null and empty are both rejected, so a default text that was set is never empty.
        if (null != defaultText && 0 != defaultText.length()) {
            this.defaultText = defaultText;
        } else {
            throw new IllegalArgumentException("auth.15"); //$NON-NLS-1$
        }
    }

    /*
     * Set the prompt.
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
     * Get the default input.
     * @return The default input, possibly {@code null}.
     */
    public String getDefaultText() {
        // Null when built with the one-argument constructor.
        return this.defaultText;
    }

    /**
     * Get the prompt used to ask for the input.
     * @return The prompt used to ask for the input.
     */
    public String getPrompt() {
        return this.prompt;
    }

    /**
     * Get the input.
     * @return The input given earlier by a call to {@code setText}, or
     *         {@code null}.
     */
    public String getText() {
        // Never falls back to defaultText; callers choose between the two.
        return this.text;
    }

    /**
     * Set retrieved input.
     * @param text
     *            The input retrieved, or {@code null}.
     */
    public void setText(String text) {
        // There is no validation, so null and the empty string are both accepted.
        this.text = text;
    }
}
