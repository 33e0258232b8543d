// Stand-in for Mob SMSSDK's event callback: afterEvent gets the event, its result and its data.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
