/*
 * Invoking the source gives an RxJava 3 Single that emits the vehicle type.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

/**
 * Supplies the user's vehicle type asynchronously.
 */
interface VehicleTypeSource{
    operator fun invoke(): Single<String>
}
