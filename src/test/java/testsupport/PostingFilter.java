/*
 * A Robolectric shadow for android.widget.Filter that runs performFiltering at once on the calling
 * thread but posts publishResults to the main looper. The results therefore appear only when a
 * test idles that looper, for example through Await or Views.layout, just as they would arrive
 * later on a device.
 */
package testsupport;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A list filter as the device runs it: the results are published from the main looper, after the
 * caller returns (Robolectric's own filter publishes at once, inside the list's layout). The start
 * command uses it (testsupport/robolectric.properties), as do the stock tests.
 */
@Implements(Filter.class)
public class PostingFilter {
    @RealObject
    private Filter filter;

    @Implementation
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void filter(CharSequence constraint, Filter.FilterListener listener) throws ClassNotFoundException {
        // performFiltering and publishResults are protected, so they are called by reflection on
        // the real Filter instance.
        Object results = ReflectionHelpers.callInstanceMethod(Filter.class, filter, "performFiltering",
                ClassParameter.from(CharSequence.class, constraint));
        // Loaded by name because the nested FilterResults class is not accessible from here;
        // Filter's own loader gives the same class the method declares.
        Class type = Class.forName("android.widget.Filter$FilterResults", false, Filter.class.getClassLoader());
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(Filter.class, filter, "publishResults",
                ClassParameter.from(CharSequence.class, constraint), new ClassParameter(type, results)));
    }
}
