package com.lanberio.analysis;

import java.util.UUID;

/**
 * Session ids for the data-center reports.
 */
public class UUIDUtils {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
