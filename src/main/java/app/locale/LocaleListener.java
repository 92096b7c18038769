/*
 * Callback receiving the new non-null Locale via onLocaleChanged; restricted to its library group.
 */
package app.locale;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LocaleListener {
    void onLocaleChanged(@NonNull Locale locale);
}
