// Stand-in for Umeng's push SDK (not served here): the answer to a tag change.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
    }
}
