/*
 * Creates Trigger objects through two builders that start the value at 1.0 and pass null as the
 * third Trigger argument. The count builder uses type 9 and lets setValue change the value. The
 * typed builder takes its type from newTypedBuilder, which passes 1, and has no setter, so its
 * triggers keep 1.0.
 */
package app.core;

import androidx.annotation.NonNull;

import com.urbanairship.automation.Trigger;

public class TriggerFactory {

    @NonNull
    public static TypedTriggerBuilder newTypedBuilder() {
        return new TypedTriggerBuilder(1);
    }

    @NonNull
    public static CountTriggerBuilder newCountBuilder() {
        return new CountTriggerBuilder();
    }

    public static class CountTriggerBuilder {
        private double value = 1.0;
        private CountTriggerBuilder() {
        }

        @NonNull
        public Trigger build() {
            return new Trigger(9, value, null);
        }

        @NonNull
        public CountTriggerBuilder setValue(double value) {
            this.value = value;
            return this;
        }
    }

    public static class TypedTriggerBuilder {
        private double value = 1.0;
        private final int type;

        private TypedTriggerBuilder(int type) {
            this.type = type;
        }

        @NonNull
        public Trigger build() {
            return new Trigger(type, value, null);
        }
    }
}
