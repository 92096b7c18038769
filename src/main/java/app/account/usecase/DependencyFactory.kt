/*
 * Its constructor takes a context and a repository but keeps neither.
 */
package app.account.usecase

import android.content.Context
import app.data.BaseViewModel

class DependencyFactory(context: Context, userRepository: BaseViewModel,
                        ) : AccountSelectionMarker {

}
