package torrera;

/**
 * Interface for all of an in-game object's control items.
 *
 * All of the data that is not specifically for a player and not
 * considered graphical data is encapsulated in a Brain.
 */
public interface Brain extends MessageReceiver {
    /** Perform one update cycle for this object. */
    void update();

    /**
     * Return false if object needs to be removed from the update pipe,
     * or true if it is still alive.
     */
    boolean isAlive();

    /**
     * Called when the brain receives a message.
     */
    void receive(Message m);

} // Brain
