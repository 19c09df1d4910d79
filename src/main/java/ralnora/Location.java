/*
 * Something placed at integer coordinates within a World.
 */
package ralnora;

public interface Location {
	public int getX();
	public int getY();
	public World getWorld();
}
