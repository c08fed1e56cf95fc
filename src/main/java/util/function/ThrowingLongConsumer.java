/*
 * Consumer of a primitive long whose accept may throw checked exceptions.
 */
package util.function;

public interface ThrowingLongConsumer
{
    void accept(long arg) throws Exception;
}
