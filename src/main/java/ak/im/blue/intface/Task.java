package ak.im.blue.intface;

/**
 * A piece of work run once the key's binding is ready.
 */
public interface Task {
    void run();
}
