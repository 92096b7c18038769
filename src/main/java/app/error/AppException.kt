package app.error

/** General representation of exception with message*/
class AppException(message: String): Throwable(message)
