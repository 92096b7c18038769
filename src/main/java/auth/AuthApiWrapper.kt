package auth

/**
 * The password-authentication API, registered in Koin as AuthRepository.
 */
interface AuthApiWrapper
