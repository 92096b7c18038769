package app.text;

import androidx.annotation.Nullable;

/**
 * Supplies text on demand; callers must handle a null result.
 */
public interface StringSource
{
	/**
	 * Returns the string value.
	 *
	 * @return text string or null
	 */
	@Nullable
	String asString();
}
