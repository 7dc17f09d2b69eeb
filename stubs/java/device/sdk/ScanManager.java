// Stand-in for the Point Mobile scanner SDK's ScanManager (device.sdk.ScanManager): the scanner is
// a device, not available here. The decoder's last result is set with setLastResult (by a test, or
// a run without the device) and handed out by aDecodeGetResult, as on the
// "device.common.USERMSG" broadcast.
package device.sdk;

import device.common.DecodeResult;

public class ScanManager {

    private static volatile String lastResult = "";
    private static volatile int resultType = 2;

    public ScanManager() {
    }

    public static void setLastResult(String text) {
        lastResult = text == null ? "" : text;
    }

    public int aDecodeGetResultType() {
        return resultType;
    }

    public void aDecodeSetResultType(int type) {
        resultType = type;
    }

    public void aDecodeGetResult(DecodeResult result) {
        result.setText(lastResult);
    }
}
