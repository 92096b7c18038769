/*
 * Runs one PtCalculatorLoader lookup off the main thread, picked by the mode given at
 * construction, and hands the result to the listener in onPostExecute. For T2P and P2T, params[0]
 * is the refrigerant id and params[1] the value to convert.
 */
package app.refrigerant;

import android.os.AsyncTask;

import com.selveno.presentation.coreFragments.PtCalculatorFragment;

public class LookupTask extends AsyncTask<Object, Void, Object> {

  private ResultListener callback;
  private PtCalculatorFragment.PtCalculatorMode type;

  public LookupTask(ResultListener callback, PtCalculatorFragment.PtCalculatorMode type) {
    this.callback = callback;
    this.type = type;
  }

  @Override
  protected Object doInBackground(Object... params) {
    PtCalculatorLoader loader = new PtCalculatorLoader();
    Object result;
    switch (type) {
      case REFRIGERANTS:
        result = loader.getRefrigerants();
        break;
      case T2P:
      {
        // String concatenation accepts any object, e.g. Integer 40 becomes "40" and null becomes
        // "null".
        result = loader.temperatureToPressure((String) params[0], "" + params[1]);
        break;
      }
      case P2T:
      {
        result = loader.pressureToTemperature((String) params[0], "" + params[1]);
        break;
      }
      default:
        // Any other mode delivers null to the listener.
        result = null;
    }
    return result;
  }

  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    callback.onResult(result);
  }
}
