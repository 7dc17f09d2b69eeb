// Stand-in for the Point Mobile device SDK's Control (device.sdk.Control): a device, not available
// here; it records the GPS, mobile data and NFC switches it is given and changes nothing.
package device.sdk;

public class Control {

    private boolean gpsAlwaysOn;
    private boolean dataEnabled;
    private boolean nfcEnabled;

    public Control() {
    }

    public void setGpsAlwaysOn(boolean on) {
        gpsAlwaysOn = on;
    }

    public void setDataEnabled(boolean enabled) {
        dataEnabled = enabled;
    }

    public void setNfcEnabled(boolean enabled) {
        nfcEnabled = enabled;
    }
}
