/*
 * Implements AuthApiWrapper; its client constructor parameter is not kept as a property.
 */
package auth

class CognitoPasswordAuthenticator(
	cognitoPasswordHttpClient: CognitoPasswordHttpClient
) : AuthApiWrapper
