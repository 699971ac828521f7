/*
 * Immutable Gson record of device facts. The generated all-args constructor takes all 23 values in
 * the declared slot order. A caller must therefore pass them positionally, and an argument shifted
 * by one slot lands in the wrong JSON member. Lombok adds equality, hashing, toString and getters,
 * but no builder or setters, so every value is fixed when the object is built.
 */
package sdk.core.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Device facts sent inside an ApiRequest, in 23 positional slots. The reserved slots are sent by
 * no request of this SDK and stay null.
 */
@AllArgsConstructor
@EqualsAndHashCode
@ToString
@Getter
public class DeviceInfo {
    @SerializedName("packageName")
    public final String packageName;            // 1
    @SerializedName("reserved2")
    public final String reserved2;              // 2
    @SerializedName("pushToken")
    public final String pushToken;              // 3
    @SerializedName("advertisingId")
    public final String advertisingId;          // 4
    @SerializedName("appTitle")
    public final String appTitle;               // 5
    @SerializedName("versionName")
    public final String versionName;            // 6
    @SerializedName("incrementalBuild")
    public final String incrementalBuild;       // 7
    @SerializedName("release")
    public final String release;                // 8
    @SerializedName("model")
    public final String model;                  // 9
    @SerializedName("androidId")
    public final String androidId;              // 10
    @SerializedName("localClassName")
    public final String localClassName;         // 11
    @SerializedName("className")
    public final String className;              // 12
    @SerializedName("reserved13")
    public final String reserved13;             // 13
    /**
     * Boxed rather than int, so it can be null. The device-facts test expects 35 here under
     * Robolectric.
     */
    @SerializedName("sdkLevel")
    public final Integer sdkLevel;              // 14
    @SerializedName("reserved15")
    public final String reserved15;             // 15
    @SerializedName("reserved16")
    public final String reserved16;             // 16
    @SerializedName("reserved17")
    public final String reserved17;             // 17
    @SerializedName("reserved18")
    public final String reserved18;             // 18
    @SerializedName("reserved19")
    public final String reserved19;             // 19
    /**
     * Boxed, so it can stay null when no location is known; a primitive double would default to
     * 0.0. The device-facts test sees this filled only when both location permissions are granted.
     */
    @SerializedName("latitude")
    public final Double latitude;               // 20
    @SerializedName("longitude")
    public final Double longitude;              // 21
    @SerializedName("reserved22")
    public final String reserved22;             // 22
    /**
     * Declared with element type Object, so Gson writes each element by its runtime class and the
     * compiler checks nothing about what goes in.
     */
    @SerializedName("touchEvents")
    public final List<Object> touchEvents;      // 23
}
