package torrera;

public class BrainImpl implements Brain {
    protected boolean isAlive = true;

    public BrainImpl() {
    }

    /** Perform one update cycle for this object. */
    public void update() {
    }

    /**
     * Return false if object needs to be removed from the update pipe,
     * or true if it is still alive.
     */
    public boolean isAlive() {
        return isAlive;
    }

    /**
     * Called when the brain receives a message.
     */
    public void receive(Message m) {
    }

    /**
     * This only marks the brain. BrainManager drops it on its next pass and never calls update on
     * it again.
     */
    protected void die() {
        isAlive = false;
    }
}
