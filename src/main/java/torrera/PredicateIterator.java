/*
 * Wraps an iterator and yields only the elements the predicate accepts, looking one match ahead:
 * the constructor finds the first match, and next returns the buffered match before searching for
 * the following one.
 */
package torrera;

import java.util.Iterator;

public class PredicateIterator<A> implements Iterator<A> {

	private Iterator<A> iterator;
	private Predicate<A> predicate;

	private A value;
	private boolean terminated = false;

	public PredicateIterator(Iterator<A> iterator, Predicate<A> predicate) {
		this.iterator = iterator;
		this.predicate = predicate;
		findNextValue();
	}

	private void findNextValue() {
		while (iterator.hasNext()) {
			value = iterator.next();
			if (predicate.apply(value)) {
				return;
			}
		}
		terminated = true;
	}

	public boolean hasNext() {
		return !terminated;
	}

	public A next() {
		A old = value;
		findNextValue();
		return old;
	}

	public void remove() {
		throw new UnsupportedOperationException("PredicateIterator cannot remove");
	}
}
