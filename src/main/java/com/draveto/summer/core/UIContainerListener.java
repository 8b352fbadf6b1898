package com.draveto.summer.core;

/**
 * Called when a container fires the event it was added for, with that event's data.
 */
public interface UIContainerListener {

	void doEvent(Object... args);
}
