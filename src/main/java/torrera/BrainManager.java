package torrera;

import java.util.LinkedList;
import java.util.List;

/** Container to keep track of brain instances. */
public class BrainManager {
    List<Brain> brains = new LinkedList<Brain>();

    public void add(Brain b) {
        brains.add(b);
    }

    public void remove(Brain b) {
        brains.remove(b);
    }

    /**
     * Iterates over the brains, calling the brains' update and isAlive
     * methods.
     *
     * Removes the brain if its isAlive marker is false.
     */
    public void update() {
        // The loop iterates a copy, so brains may add or remove brains during update. Brains added
        // during the pass wait until the next call.
        List<Brain> brainsCopy = new LinkedList<Brain>(brains);
        for(Brain b : brainsCopy) {
            if(b.isAlive()) {
                b.update();
            } else {
                brains.remove(b);
            }
        }
    }
}
