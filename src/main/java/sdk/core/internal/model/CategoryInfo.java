/*
 * Holds a viewed category's code and name as a mutable Lombok bean; Gson reads and writes each
 * field under the JSON member name its annotation gives.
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
 * A viewed category.
 */
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class CategoryInfo {
    @SerializedName("categoryCd")
    public String categoryCd;
    @SerializedName("categoryNm")
    public String categoryNm;
}
