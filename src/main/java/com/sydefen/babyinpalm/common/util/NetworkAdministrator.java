/*
 * Opens a URL as an InputStream through the shared OkHttp3Manager instance.
 */
package com.sydefen.babyinpalm.common.util;

import java.io.IOException;
import java.io.InputStream;

public class NetworkAdministrator {
    public static InputStream openUrlInputStream(String url) throws IOException {
        return OkHttp3Manager.getManager().getInputStream(url);
    }
}
