package app.reactive;

import resources.DisposableResource;

/**
 * Joins queue fusion with a disposable resource and declares no members of its own.
 */
public interface FuseableSubscriber<T> extends QueueFuseable<T>, DisposableResource {

}
