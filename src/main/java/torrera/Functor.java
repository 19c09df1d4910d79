/*
 * Declares a single no-argument operation that returns an Object.
 */
package torrera;

public interface Functor
{
    public Object apply();
}
