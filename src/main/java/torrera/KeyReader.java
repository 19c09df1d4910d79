/*
 * Hands key events from the AWT thread to a blocking reader: each event stores the latest event
 * and releases one permit, and getPressed or getTyped waits for a permit.
 */
package torrera;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.Semaphore;

public class KeyReader extends KeyAdapter {

	private KeyEvent pressEvent = null;
	private KeyEvent typedEvent = null;

	private Semaphore pressBlock = new Semaphore(0); // Initially blocked
	private Semaphore typeBlock = new Semaphore(0);

	public synchronized void keyPressed(KeyEvent e) {
		pressEvent = e;
		pressBlock.release();
	}

	public synchronized void keyTyped(KeyEvent e) {
		typedEvent = e;
		typeBlock.release();
	}

	public KeyEvent getPressed() {
		try {
			// An interrupt skips the wait and returns the stored event, which may still be null.
			pressBlock.acquire();
		} catch (InterruptedException e) {
		}
		return pressEvent;
	}

	public KeyEvent getTyped() {
		try {
			typeBlock.acquire();
		} catch (InterruptedException e) {
		}
		return typedEvent;
	}
}
