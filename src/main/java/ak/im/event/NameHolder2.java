package ak.im.event;

/**
 * Posted with the name of a group whose settings changed on the server.
 */
public class NameHolder2 {
    public final String name;

    public NameHolder2(String name) {
        this.name = name;
    }
}
