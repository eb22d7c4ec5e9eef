// Stand-in for the notch (display cutout) SDK's result types.
package lib.notch.api;

public class NotchScreen {

    public interface NotchCallback {
        void onResult(NotchInfo info);
    }

    public static class NotchInfo {
        public boolean isNotch;
    }
}
