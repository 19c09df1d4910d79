/*
 * Immutable message record holding a type code, payload, sender, receiving MessageReceiver and
 * delivery time, with a one-line text form.
 */
package torrera;

public class Message {
	public final int type;
	public final Object data;
	public final Object sender;
	public final MessageReceiver receiver;
	public final long deliveryTime;

	public Message(int type, Object data, Object sender,
				   MessageReceiver receiver, long deliveryTime) {
		this.type = type;
		this.data = data;
		this.sender = sender;
		this.receiver = receiver;
		this.deliveryTime = deliveryTime;
	}

	public String toString() {
		return "[" + deliveryTime
				+ " (" + type + "): "
				+ data
				+ "; From: " + sender
				+ "; To: " + receiver;
	}
}
