package app.account.usecase

import app.data.UserSession
import java.util.Locale

class EmailSaverImpl(private val userRepository: UserSession) : EmailSaver{
    override fun saveEmail(email: String) {
        userRepository.setPhone(email.lowercase(Locale.getDefault()))
    }
}
