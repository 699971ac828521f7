package sdk.core.internal.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A click on an in-app message: its type and the URL it opened.
 */
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class ClickEvent {
    @SerializedName("clickType")
    public String clickType;
    @SerializedName("clickUrl")
    public String clickUrl;
}
