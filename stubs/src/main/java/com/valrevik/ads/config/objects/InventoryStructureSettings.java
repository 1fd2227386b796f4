// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.ads.config.objects;

public enum InventoryStructureSettings {
    VALREVIK_DIGITAL_INVENTORY;

    public static InventoryStructureSettings parse(String value) {
        for (InventoryStructureSettings setting : values()) {
            if (setting.name().equalsIgnoreCase(value)) return setting;
        }
        return VALREVIK_DIGITAL_INVENTORY;
    }
}
