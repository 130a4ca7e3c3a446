/*
 * Holds static lookup tables for clock-face packs: the available pack names, pending pack names, a
 * subset of the available names in invertedPacks, and a float date offset for each pack name,
 * filled once in the static block.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class PackInfo {

    protected static String publicKey = "AQEApX6v6W7U8EG8NRZ2xoSzllIR1PwNXQhpYzxWyLD4eP68gMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCCnuo-e(9WqqsuCwBiuRo+WLjGVXKoxo1p6f5XJcjDm+I2zEZfmZCqtl0KNcB5dnoOHL2td/U3lxJHGuU+7SWv1cq2DrAGRL6eIPPnHLqN6DAe23ghiEKRkQf/y6wRKWQS9756GRhM9Iz/GsSw7QxVzBjVxkOIGus4sfmqsI3cLKcX3zBzwOd3l7edmLxHVC0r9tg0f2ILyJDU+jGG93jqQFQd8KZm037xfwNHwjGf7AhNU3iBU9II1JuvV6kZesHSc0XMM098e7+fulduaYd53PegYWl9nV40kfuJEfRguRABLQuwIDAQAB";

    /**
     * Names listed here are looked up as keys in dateOffsets, so every entry needs a matching
     * offset.
     */
    public static String[] packNames = new String[]{"default_pack", "black",
			"rome", "digital", "rome_transparent", "time", "alarm_clock", "quad_wood", "gray"
    };

    /**
     * Its one name is not in packNames but still has an entry in dateOffsets.
     */
    public static String[] pendingPacks = new String[]{"cock"};

	/**
	 * Every name here also appears in packNames.
	 */
	public static String[] invertedPacks = new String[]{"black",
			"digital", "rome_transparent", "time", "gray"
    };

    /**
     * HashMap.get gives null for a name not put below; every name in packNames and pendingPacks is
     * covered.
     */
    public static Map<String, Float> dateOffsets = new HashMap<String, Float>();
    static {
        dateOffsets.put("default_pack", 0.5f);
        dateOffsets.put("black", 0.5f);
        dateOffsets.put("rome", 0.5f);
        dateOffsets.put("digital", 0.45f);
        dateOffsets.put("rome_transparent", 0.5f);
        dateOffsets.put("time", 0.35f);
        dateOffsets.put("cock", 0.5f);
        dateOffsets.put("alarm_clock", 0.31f);
        dateOffsets.put("quad_wood", 0.38f);
        dateOffsets.put("gray", 0.5f);
    }

}
