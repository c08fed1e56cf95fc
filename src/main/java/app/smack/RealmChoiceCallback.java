/*
 * Holds a prompt, the realm choices and an index into them. The handler sets the index, and
 * SaslClientFactory copies it back to the platform callback.
 */
package app.smack;

import java.io.Serializable;

/**
 * Asks to choose one of the realms the server offered; the default choice stands until one is
 * selected.
 */
public class RealmChoiceCallback implements ExtensionMarker, Serializable {

    private static final long serialVersionUID = -8588141348846281332L;

    private final String prompt;
    private final String[] choices;
    private final int defaultChoice;
    private int selectedIndex;

    public RealmChoiceCallback(String prompt, String[] choices, int defaultChoice) {
        this.prompt = prompt;
        // The array is kept as given, and getChoices returns that same array.
        this.choices = choices;
        this.defaultChoice = defaultChoice;
        this.selectedIndex = defaultChoice;
    }

    public String getPrompt() {
        return prompt;
    }

    public String[] getChoices() {
        return choices;
    }

    public int getDefaultChoice() {
        return defaultChoice;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Any int is stored; nothing checks it against the number of choices.
     */
    public void setSelectedIndex(int selection) {
        this.selectedIndex = selection;
    }
}
