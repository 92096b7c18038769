package app.account.usecase

class RegionCheck(private val regionCodeUseCase: RegionCodeProvider) : AuthenticationCheck {
    companion object {
        /**
         * Region code value that does not count as a valid region.
         */
        private const val DEFAULT_REGION_CODE_OTHER = -1
    }

    override operator fun invoke(): Boolean {
        val regionCode = regionCodeUseCase.invoke()
        // A null code passes; blank or "-1" fails, so "" and "  " are rejected.
        return regionCode == null || (!regionCode.isBlank() && regionCode != DEFAULT_REGION_CODE_OTHER.toString())
    }
}
