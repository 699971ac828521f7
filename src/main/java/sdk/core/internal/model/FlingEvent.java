/*
 * Mutable Gson bean pairing a fling's name with its date string; it has the same members and JSON
 * names as the touch gesture record.
 */
package sdk.core.internal.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A recorded fling: its name and when it happened.
 */
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class FlingEvent {
    @SerializedName("gesture")
    public String gesture;
    @SerializedName("date")
    public String date;
}
