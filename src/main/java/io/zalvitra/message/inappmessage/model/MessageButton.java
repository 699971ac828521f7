package io.zalvitra.message.inappmessage.model;

import android.view.View;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import io.zalvitra.message.inappmessage.ButtonType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A message button. Its type is set by the SDK when the message is shown; a host may set its own
 * click listener, which runs in place of starting activityName.
 */
@Keep
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class MessageButton {
    public transient ButtonType buttonType;

    @SerializedName("label")
    public MessageText label;

    @SerializedName("eventUrl")
    public String eventUrl;

    @SerializedName("trackingId")
    public String trackingId;

    @SerializedName("activityName")
    public String activityName;

    public transient View.OnClickListener onClickListener;
}
