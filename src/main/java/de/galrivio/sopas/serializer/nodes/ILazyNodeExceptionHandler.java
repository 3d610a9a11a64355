package de.galrivio.sopas.serializer.nodes;

/**
 * Handles the exceptions a lazy node meets when it builds its delegate.
 */
public interface ILazyNodeExceptionHandler {

	void handle(LazyNodeException exception);
}
