// Stand-in for Umeng's push SDK (not served here): keeps the device's push tags and reports each change.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public void add(TCallBack callBack, String... added) {
        Collections.addAll(tags, added);
        callBack.onMessage(true, new ITagManager.Result());
    }

    public void delete(TCallBack callBack, String... deleted) {
        for (String tag : deleted) {
            tags.remove(tag);
        }
        callBack.onMessage(true, new ITagManager.Result());
    }
}
