package ch.SWITCH.amaais.core;

import java.util.*;

/** An event of the pipeline: a body and the headers that stages read and set. */
public class Event<T> {

	private final T body;
	private final Map<String, Object> headers = new HashMap<String, Object>();

	public Event(T body) {
		this.body = body;
	}

	public Map<String, Object> getHeaders() {
		return headers;
	}
}
