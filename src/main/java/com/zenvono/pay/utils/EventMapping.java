/*
 * A fixed table pairing game event names with manifest meta-data keys, where each key's value
 * holds that event's tracking token. The public mappings array holds the six built-in pairs, and
 * each entry only stores its two strings.
 */
package com.zenvono.pay.utils;

/**
 * 游戏事件名与 manifest meta-data 键的对应表；键的值是该事件的 Adjust token（AdjustStats.CpEvent 读取）。
 */
public class EventMapping {

    public static final EventMapping[] mappings = {
            new EventMapping("LevelUp", "ADJUST_LEVELUPTOKEN"),
            new EventMapping("CreateRole", "ADJUST_CREATEROLETOKEN"),
            new EventMapping("EnterGame", "ADJUST_ENTERGAMETOKEN"),
            new EventMapping("NoviceGuide", "ADJUST_NOVICEGUIDETOKEN"),
            new EventMapping("BattleLevel", "ADJUST_BATTLELEVELTOKEN"),
            new EventMapping("PayOk", "ADJUST_PAYOKTOKEN"),
    };

    private final String eventName;
    private final String metaKey;

    public EventMapping(String eventName, String metaKey) {
        this.eventName = eventName;
        this.metaKey = metaKey;
    }

    public String getEventName() {
        return eventName;
    }

    public String getMetaKey() {
        return metaKey;
    }
}
