package torrera;

/** A base control class for receiving events ala the command pattern. */
public interface Command {
    /** Performs a command in the context of the implementing object. */
    void apply();
}
