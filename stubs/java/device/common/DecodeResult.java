// Stand-in for the Point Mobile scanner SDK's decode result (device.common.DecodeResult): the
// scanner is a device, not available here; this holds the text ScanManager copies into it.
package device.common;

public class DecodeResult {

    private String text = "";

    public DecodeResult() {
    }

    public DecodeResult recycle() {
        text = "";
        return this;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String toString() {
        return text;
    }
}
