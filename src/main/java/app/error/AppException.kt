package app.error

/** General representation of exception with message*/
class AppException(s: String): Throwable(s)
