// Stand-in for the Point Mobile device SDK's Control (device.sdk.Control): a device, not available
// here; it accepts the GPS, mobile data and NFC switches and changes nothing.
package device.sdk;

public class Control {

    public void setGpsAlwaysOn(boolean on) {
    }

    public void setDataEnabled(boolean enabled) {
    }

    public void setNfcEnabled(boolean enabled) {
    }
}
