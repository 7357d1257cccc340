package client.core.model;

/**
 * Base of the events posted through EventBasedActivity.postEvent.
 */
public class Event {
}
