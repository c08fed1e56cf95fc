/*
 * Boolean supplier whose getAsBoolean may throw any checked exception.
 */
package util.function;

public interface ThrowingBooleanSupplier
{
    boolean getAsBoolean() throws Exception;
}
