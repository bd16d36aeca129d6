// Stand-in for Mob's SMSSDK (not served here): sends no SMS; asking for a code reports "code sent" to the registered handlers,
// and a code submitted for a phone that a code was asked for is reported verified (there is no sent code to compare), for another phone an error.
package cn.smssdk;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Set<String> asked = new CopyOnWriteArraySet<>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        asked.add(country + phone);
        for (EventHandler handler : handlers) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
        }
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean sent = asked.contains(country + phone);
        for (EventHandler handler : handlers) {
            handler.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, sent ? RESULT_COMPLETE : RESULT_ERROR,
                    sent ? true : new Throwable("no code was sent to " + phone));
        }
    }
}
