// Stand-in for Mob's SMSSDK (not served here): the callback that the SDK reports each event to.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
