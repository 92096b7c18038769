/*
 * Contract for a component that holds an integer-and-DuctState result pair and can be enabled,
 * refreshed and titled.
 */
package app.brew;

import android.util.Pair;

public interface BrewListener {
    Pair<Integer, DuctState> getResult();
    void setResult(Pair<Integer, DuctState> value);
    void setEnabled(boolean enabled);
    void refresh();
    boolean isActive();
    String getTitle();
}
