/*
 * Single-argument predicate whose test may throw any checked exception.
 */
package util.function;

public interface ThrowingPredicate<T>
{
    boolean test(T t) throws Exception;
}
