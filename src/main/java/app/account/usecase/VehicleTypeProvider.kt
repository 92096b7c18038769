package app.account.usecase

import app.data.BaseViewModel as UserSession
import io.reactivex.rxjava3.core.Single

/**
 * Takes its value from the session's vehicle type.
 */
class VehicleTypeProvider(private val userRepository: UserSession) : VehicleTypeSource{
    /**
     * The vehicle type is read at call time.
     */
    override fun invoke(): Single<String> {
        val type = userRepository.getVehicleType()
        // A null vehicle type produces an error Single instead of an empty one.
        return type?.let { Single.just(it) }
            ?: Single.error(Throwable("The vehicle type was null"))
    }
}
