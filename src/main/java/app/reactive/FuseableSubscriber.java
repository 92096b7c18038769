/*
 * Joins the queue fusion contract with Disposable and adds no methods.
 */
package app.reactive;

import io.reactivex.rxjava3.disposables.Disposable;

public interface FuseableSubscriber<T> extends QueueFuseable<T>, Disposable {

}
