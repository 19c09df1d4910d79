package ralnora;

import java.util.Vector;

/**
 * A controller which contains other controllers.
 * When this controller is given a thing to update, it passes this
 * thing to all its contained Controllers. Useful if you want to
 * combine elemental behaviour such as AI, health, physics, player
 * input and machinery into a 'creature'.
 */
public class MultiController implements Controller {
	/**
	 * Controllers run in the order they were added.
	 */
	Vector<Controller> controllers = new Vector<Controller>();
	
	public MultiController() {
	}
	
	/**
	 * Constructs the controller with the give controllers inside it.
	 */
	public MultiController(Controller... controllers) {
		for (Controller controller: controllers)
			this.add(controller);
	}
	
	/**
	 * Adds a controller to this storage. If a MultiController is given,
	 * its contents is stored instead of it as a controller. This attempts
	 * to make entity construction clearer.
	 * @param controller The controller to be added.
	 */
	public void add(Controller controller) {
		// Copies the other controller's current contents. Later changes to it don't reach this
		// one, and removing it here finds nothing.
		if (controller instanceof MultiController) {
			MultiController other = (MultiController) controller;
			controllers.addAll(other.controllers);
		}
		else controllers.add(controller);
	}
	
	public void remove(Controller controller) {
		controllers.remove(controller);
	}
	
	public void update(Thing thing) {
		// Reads size() on every pass, so controllers added during an update still run in the same
		// pass.
		for (int i = 0; i < controllers.size(); i++)
			controllers.get(i).update(thing);
	}
}
