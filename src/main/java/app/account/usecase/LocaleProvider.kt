package app.account.usecase

/**
 * Gives a lowercase region locale and a lowercase lookup value.
 */
interface LocaleProvider {
    fun regionLocale(): String?
    fun value(): String

    /**
     * The user's email, as value() gives it.
     */
    fun getEmail(): String = value()
}
