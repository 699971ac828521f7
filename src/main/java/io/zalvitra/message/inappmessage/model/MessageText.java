/*
 * Maps one styled text entry from JSON through Gson, with Lombok generating the all-args
 * constructor, builder, equals/hashCode, toString and accessors; @Keep keeps Android shrinking
 * from removing the class.
 */
package io.zalvitra.message.inappmessage.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Keep
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class MessageText {
    @SerializedName("text")
    public String text;

    @SerializedName("textColor")
    public String textColor;

    /**
     * Boxed, so a missing value can stay null instead of 0.
     */
    @SerializedName("textStyle")
    public Integer textStyle;

    @SerializedName("gravity")
    public Integer gravity;
}
