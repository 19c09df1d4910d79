/*
 * Implemented by anything that accepts delivered Message objects.
 */
package torrera;

public interface MessageReceiver {
	public void receive(Message m);
}
