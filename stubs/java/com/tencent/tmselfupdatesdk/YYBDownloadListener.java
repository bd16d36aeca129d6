// Stand-in for Tencent's YYB self-update SDK (not served here): the listener of the app store's own download; the stand-in downloads nothing.
package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {
}
