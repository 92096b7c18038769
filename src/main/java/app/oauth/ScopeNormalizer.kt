package app.oauth

/**
 * Normalizes OAuth scope parameters and makes sure the "openid" scope is requested.
 */
object ScopeNormalizer {
    /**
     * A missing "scope" key becomes "openid profile email"; a present one only gains "openid" if
     * absent.
     */
    fun applyDefaultScope(parameters: MutableMap<String, String>) {
        parameters["scope"] = if (parameters.containsKey("scope")) {
            normalizeScope(parameters.getValue("scope"))
        } else {
            "openid profile email"
        }
    }

    // Returns the scope unchanged when "openid" is already present (case-insensitive),
    // otherwise the lowercased scopes with "openid" appended.
    fun normalizeScope(scope: String): String {
        // Splitting on single spaces keeps empty tokens, so " a" yields ["", "a"] before
        // lowercasing.
        val parts = scope.split(" ")
            .map { it.lowercase() }
        val hasOpenId = parts.contains("openid")
        if (hasOpenId) {
            // Returns the original casing, so "OpenID Profile" stays as is rather than lowercased.
            return scope
        }
        // Example: "Read Write" becomes "read write openid"; an empty scope becomes "openid" after
        // the trim.
        val updated = parts + "openid"
        return updated
            .joinToString(" ")
            .trim()
    }
}
