package auth

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Open OkHttpClient subclass whose logging parameter is taken but not kept as a property.
 */
open class CognitoPasswordHttpClient(
	logging: HttpLoggingInterceptor
) : OkHttpClient()
