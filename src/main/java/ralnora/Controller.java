/*
 * Per-tick behaviour of a Thing, given the Thing it drives.
 */
package ralnora;

public interface Controller {
    void update(Thing me);
}
