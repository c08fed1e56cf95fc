/*
 * Holds one emoji panel cell as a drawable resource id and the text it inserts, with plain getters
 * and setters and no checks.
 */
package ak.im.module;

/**
 * One entry of the emoji panel: its drawable id (the delete key uses emoji_delete_default) and the
 * emoji characters it types; an entry without characters is an empty cell.
 */
public class ChatEmoji {
    private int id;
    private String character;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
