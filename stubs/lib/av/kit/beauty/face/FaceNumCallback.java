// Stands in for the native beauty kit's face-count callback.
package lib.av.kit.beauty.face;

public interface FaceNumCallback {
}
