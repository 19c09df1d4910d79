/*
 * A single test on a value of type A, which PredicateIterator uses to filter.
 */
package torrera;

public interface Predicate<A> {

	public boolean apply(A a);
}
