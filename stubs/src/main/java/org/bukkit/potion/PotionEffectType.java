// Stand-in for the Bukkit API, which cannot be had here: the current vanilla effect types by name.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    static {
        for (String name : new String[] {"SPEED", "SLOWNESS", "HASTE", "MINING_FATIGUE", "STRENGTH",
                "INSTANT_HEALTH", "INSTANT_DAMAGE", "JUMP_BOOST", "NAUSEA", "REGENERATION", "RESISTANCE",
                "FIRE_RESISTANCE", "WATER_BREATHING", "INVISIBILITY", "BLINDNESS", "NIGHT_VISION", "HUNGER",
                "WEAKNESS", "POISON", "WITHER", "HEALTH_BOOST", "ABSORPTION", "SATURATION", "GLOWING",
                "LEVITATION", "LUCK", "UNLUCK", "SLOW_FALLING", "CONDUIT_POWER", "DOLPHINS_GRACE", "BAD_OMEN",
                "HERO_OF_THE_VILLAGE", "DARKNESS", "TRIAL_OMEN", "RAID_OMEN", "WIND_CHARGED", "WEAVING",
                "OOZING", "INFESTED"}) {
            BY_NAME.put(name, new PotionEffectType(name));
        }
    }

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    /** Null for any name that is not a current one. */
    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name);
    }

    public String getName() {
        return name;
    }
}
