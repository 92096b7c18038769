/*
 * Adds fusion mode negotiation, through requestFusion returning an int, to the queue contract.
 */
package app.reactive;

public interface QueueFuseable<T> extends SimpleQueue<T> {

    int requestFusion(int mode);
}
