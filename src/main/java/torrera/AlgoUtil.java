package torrera;

import java.util.Iterator;

/**
 * Algorithm utilities.
 */
public final class AlgoUtil {

    /**
     * Returns a combined iterator of the two specified iterators.
     *
     *@param    a    the first iterator
     *@param    b    the second iterator
     *@return         a combined iterator
     */
    public static <A> Iterator<A> combinedIterator(Iterator<A> a, Iterator<A> b)
    {
        // Elements of the first iterator come first. The second iterator is used only once the
        // first is exhausted.
        class CombinedIterator<A> implements Iterator<A> {
            Iterator<A> i1;
            Iterator<A> i2;
            Iterator<A> last;

            public CombinedIterator(Iterator<A> i1, Iterator<A> i2) {
                this.i1 = i1;
                this.i2 = i2;
            }

            private Iterator<A> activeIterator() {
                return i1.hasNext() ? i1 : i2;
            }

            public boolean hasNext() {
                return i1.hasNext() || i2.hasNext();
            }

            public A next() {
                last = activeIterator();
                return last.next();
            }

            public void remove() {
                last.remove();
            }
        }

        return new CombinedIterator<A>(a, b);
    }
}
