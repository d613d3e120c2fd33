/*
 * Lists the SDK kinds, each tied to a fixed number that val() returns.
 */
package sg.bigo.opensdk.lbs.proto.room;

public enum SdkType {
    AV_SDK(1);

    private final int value;

    SdkType(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
