package app.api;

import com.selveno.domain.models.genericLayout.GenericModuleData;

/** Supplies the data of a generic module by its index. */
public interface GenericModuleApi {
    /**
     * The index selects which module's data is returned.
     */
    GenericModuleData getModuleData(int index);
}
