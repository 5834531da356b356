package ch.SWITCH.amaais.core;

/** A step of the event pipeline that takes batches of events. */
public interface Stage<T> {

	void receive(Event<T>... events);
}
