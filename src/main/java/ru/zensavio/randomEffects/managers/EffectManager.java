package ru.zensavio.randomEffects.managers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import ru.zensavio.randomEffects.RandomEffects;

/**
 * Rolls random potion effects and keeps, per player UUID, the list last applied. The map lives in
 * memory only.
 */
public class EffectManager {

    private final RandomEffects plugin;
    private final Random random;
    private final Map<UUID, List<PotionEffect>> activeEffects;

    public EffectManager(RandomEffects plugin) {
        this.plugin = plugin;
        this.random = new Random();
        this.activeEffects = new HashMap<>();
    }

    /**
     * Применяет случайные эффекты к игроку
     * @param player Игрок, к которому применяются эффекты
     */
    public void applyRandomEffects(Player player) {
        if (player == null || !player.isOnline()) return;

        ConfigManager config = plugin.getConfigManager();

        List<PotionEffectType> availableEffects = config.getAvailableEffects();

        if (availableEffects.isEmpty()) {
            plugin.getLogger().warning("No available effects configured!");
            return;
        }

        // Очищаем текущие эффекты, если это включено в конфиге
        if (config.getConfig().getBoolean("effects.clearPreviousEffects", true)) {
            clearEffects(player);
        }

        // Генерируем случайное количество эффектов для игрока от min до max
        int minEffects = config.getConfig().getInt("effects.count.min", 1);
        int maxEffects = config.getConfig().getInt("effects.count.max", 3);

        // Минимум не меньше 1, максимум не меньше минимума
        minEffects = Math.max(1, minEffects);
        // After these clamps the range is at least one wide, e.g. min 0 and max -5 become 1 and 1.
        maxEffects = Math.max(minEffects, maxEffects);

        // Определяем, сколько эффектов применить игроку
        int numEffects = random.nextInt(maxEffects - minEffects + 1) + minEffects;
        numEffects = Math.min(numEffects, availableEffects.size());

        // Создаем случайные эффекты
        List<PotionEffectType> selectedEffects = getRandomEffects(availableEffects, numEffects);

        // Применяем эффекты игроку
        List<PotionEffect> appliedEffects = new ArrayList<>();

        for (PotionEffectType effectType : selectedEffects) {
            int minDuration = config.getMinEffectDuration();
            int maxDuration = config.getMaxEffectDuration();
            // Duration is picked in seconds for each effect. The defaults of 20..60 s become
            // 400..1200 ticks at 20 ticks per second.
            int duration = random.nextInt(maxDuration - minDuration + 1) + minDuration;

            int minAmplifier = config.getMinEffectAmplifier();
            int maxAmplifier = config.getMaxEffectAmplifier();
            int amplifier = random.nextInt(maxAmplifier - minAmplifier + 1) + minAmplifier;

            PotionEffect effect = new PotionEffect(
                    effectType,
                    duration * 20, // Converting seconds to ticks
                    amplifier,
                    false, // ambient
                    config.getConfig().getBoolean("effects.showParticles", true)
            );

            player.addPotionEffect(effect);
            appliedEffects.add(effect);
        }

        // Сохраняем активные эффекты для игрока
        activeEffects.put(player.getUniqueId(), appliedEffects);

        // Уведомляем игрока о новых эффектах
        if (config.isNotifyPlayers()) {
            notifyPlayerOfEffects(player, appliedEffects);
        }
    }

    /**
     * Применяет одинаковые случайные эффекты ко всем игрокам
     */
    public void applyRandomEffectsToAll() {
        // One roll is made and reused, so every online player gets the same effects with the same
        // durations and levels.
        ConfigManager config = plugin.getConfigManager();
        List<PotionEffectType> availableEffects = config.getAvailableEffects();

        if (availableEffects.isEmpty()) {
            plugin.getLogger().warning("No available effects configured!");
            return;
        }

        // Генерируем случайное количество эффектов от min до max
        int minEffects = config.getConfig().getInt("effects.count.min", 1);
        int maxEffects = config.getConfig().getInt("effects.count.max", 3);

        // Минимум не меньше 1, максимум не меньше минимума
        minEffects = Math.max(1, minEffects);
        maxEffects = Math.max(minEffects, maxEffects);

        // Определяем, сколько эффектов применить игрокам
        int numEffects = random.nextInt(maxEffects - minEffects + 1) + minEffects;
        numEffects = Math.min(numEffects, availableEffects.size());

        // Создаем случайные эффекты
        List<PotionEffectType> selectedEffects = getRandomEffects(availableEffects, numEffects);

        // Создаем эффекты, которые будем применять всем игрокам
        List<PotionEffect> effects = new ArrayList<>();

        // Every player's map entry refers to this one list, so it must not be modified after the
        // loop.
        for (PotionEffectType effectType : selectedEffects) {
            int minDuration = config.getMinEffectDuration();
            int maxDuration = config.getMaxEffectDuration();
            int duration = random.nextInt(maxDuration - minDuration + 1) + minDuration;

            int minAmplifier = config.getMinEffectAmplifier();
            int maxAmplifier = config.getMaxEffectAmplifier();
            int amplifier = random.nextInt(maxAmplifier - minAmplifier + 1) + minAmplifier;

            PotionEffect effect = new PotionEffect(
                    effectType,
                    duration * 20, // Converting seconds to ticks
                    amplifier,
                    false, // ambient
                    config.getConfig().getBoolean("effects.showParticles", true)
            );

            effects.add(effect);
        }

        // Применяем эффекты всем игрокам
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Очищаем текущие эффекты, если это включено в конфиге
            if (config.getConfig().getBoolean("effects.clearPreviousEffects", true)) {
                // As in applyRandomEffects, nothing is cleared when no effects are configured,
                // because the method has already returned.
                clearEffects(player);
            }

            // Применяем эффекты
            for (PotionEffect effect : effects) {
                player.addPotionEffect(effect);
            }

            // Сохраняем активные эффекты
            activeEffects.put(player.getUniqueId(), effects);

            // Уведомляем игрока о новых эффектах
            if (config.isNotifyPlayers()) {
                notifyPlayerOfEffects(player, effects);
            }
        }
    }

    /**
     * Очищает все эффекты с игрока
     * @param player Игрок, с которого убираются эффекты
     */
    public void clearEffects(Player player) {
        // Removes every active potion effect, including ones this plugin did not add, then drops
        // the cached list.
        if (player == null || !player.isOnline()) return;

        // Удаляем все текущие эффекты
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }

        // Очищаем из нашего кэша
        activeEffects.remove(player.getUniqueId());
    }

    /**
     * Получает список случайно выбранных эффектов
     * @param availableEffects Список доступных эффектов
     * @param count Количество эффектов для выбора
     * @return Список выбранных эффектов
     */
    private List<PotionEffectType> getRandomEffects(List<PotionEffectType> availableEffects, int count) {
        // Shuffles a copy so the configured list keeps its order. The returned subList is a view
        // of that copy: with 5 types and count 2 it holds the first two after shuffling.
        List<PotionEffectType> shuffled = new ArrayList<>(availableEffects);
        Collections.shuffle(shuffled, random);

        return shuffled.subList(0, Math.min(count, shuffled.size()));
    }

    /**
     * Уведомляет игрока о новых эффектах
     * @param player Игрок
     * @param effects Список эффектов
     */
    private void notifyPlayerOfEffects(Player player, List<PotionEffect> effects) {
        LanguageManager lang = plugin.getLanguageManager();

        // Списки эффектов с форматированными названиями
        List<String> effectNames = new ArrayList<>();

        for (PotionEffect effect : effects) {
            String effectName = formatEffectName(effect.getType().getName(), effect.getAmplifier());
            effectNames.add(effectName);
        }

        String effectList = String.join(", ", effectNames);

        // Уведомляем игрока на основе языковой системы
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("effects", effectList);

        String message = lang.getFormattedMessage("effects.applied", placeholders);
        player.sendMessage(message);
    }

    /**
     * Форматирует название эффекта для красивого отображения
     * @param name Название эффекта
     * @param amplifier Уровень эффекта
     * @return Отформатированное название эффекта
     */
    private String formatEffectName(String name, int amplifier) {
        LanguageManager lang = plugin.getLanguageManager();

        // Используем ключ для языков
        String effectKey = "effects.names." + name.toLowerCase();
        // Keys are lower-cased, e.g. effects.names.fire_resistance.
        String effectName = lang.getMessage(effectKey);

        // Если перевод не найден, форматируем вручную
        if (effectName.startsWith("Missing message:")) {
            // A reply that starts with "Missing message:" counts as no translation.
            // FIRE_RESISTANCE then becomes "Fire resistance".
            effectName = name.replace("_", " ");
            effectName = effectName.substring(0, 1).toUpperCase() + effectName.substring(1).toLowerCase();
        }

        // Добавляем уровень эффекта (amplifier + 1)
        String level = getRomanNumeralFromAmplifier(amplifier);

        return effectName + " " + level;
    }

    /**
     * Конвертирует уровень эффекта (amplifier) в римские цифры
     * @param amplifier Уровень эффекта (0 = I уровень, 1 = II уровень и т.д.)
     * @return Отформатированное название уровня
     */
    private String getRomanNumeralFromAmplifier(int amplifier) {
        switch (amplifier) {
            case 0: return "I";     // Эффект 0 все равно I уровень
            case 1: return "II";    // Эффект 1 все равно II уровень
            case 2: return "III";   // и т.д.
            case 3: return "IV";
            case 4: return "V";
            case 5: return "VI";
            case 6: return "VII";
            case 7: return "VIII";
            case 8: return "IX";
            case 9: return "X";
            // Above amplifier 9 the level is a plain number, e.g. amplifier 10 gives "11".
            default: return String.valueOf(amplifier + 1); // Для уровней 10+ просто числа
        }
    }

    public List<PotionEffect> getActiveEffects(Player player) {
        // A player with no record gets a new empty list on each call. Otherwise the stored list is
        // returned, and it may be shared with other players.
        return activeEffects.getOrDefault(player.getUniqueId(), new ArrayList<>());
    }
}
