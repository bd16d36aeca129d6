/*
 * Declares an empty utility class that has no members at all.
 */
package com.sydefen.babyinpalm.common.util;

public class DeviceIdUtils {
}
