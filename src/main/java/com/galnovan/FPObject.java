package com.galnovan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**Base Class for all objects - used to manipulate views**/
public class FPObject {

	// Used for events
	private final HashMap<String, List> events;

	/**
	 * The object whose events are stored here. It is null when built with the no-argument
	 * constructor.
	 */
	private final Object manipulated;

	public FPObject(Object manipulated) {
		this.manipulated = manipulated;
		this.events = new HashMap<String, List>();
	}

	/**Base Class for all objects - used to manipulate views**/
	public FPObject() {
		events = new HashMap<String, List>();
		manipulated = null;
	}

	/**Returns the events associated with a view.**/
	public HashMap<String, List> getEvents() {
		return events;
	}

	/**Adds an event listener to a view.**/
	void addEventListener(Map<String, ?> args) {
		String eventName = FPUtil.stringFromMap("eventName", args);
		// Each event name maps to an ordered list of callback ids. Duplicates are kept, so adding
		// a listener twice fires it twice.
		Integer callback = FPUtil.intFromMap("callback", args);

		// Retrieve previous events (or an empty list)
		final ArrayList<Integer> callbacks = new ArrayList<>();
		if (events.containsKey(eventName)) {
			List prev = events.get(eventName);
			callbacks.addAll(prev);
		}

		// Add on the new callback.
		callbacks.add(callback);

		// Submit it!
		events.put(eventName, callbacks);
	}
}
