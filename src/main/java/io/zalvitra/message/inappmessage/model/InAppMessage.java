/*
 * A message that Gson reads by its JSON keys; Lombok supplies the all-fields constructor in
 * declaration order, the builder, the getters and the setters.
 */
package io.zalvitra.message.inappmessage.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import io.zalvitra.message.inappmessage.MessageType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * An in-app message as Gson reads it. gravity places the TOP and BOTTOM types.
 */
@Keep
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class InAppMessage {
    @SerializedName("messageType")
    public MessageType messageType;

    /**
     * Boxed, so a missing key stays null rather than 0.
     */
    @SerializedName("gravity")
    public Integer gravity;

    @SerializedName("title")
    public MessageText title;

    @SerializedName("body")
    public MessageText body;

    /**
     * A null button is hidden; a button whose label text is missing or empty shows the SDK's
     * default word instead.
     */
    @SerializedName("positiveButton")
    public MessageButton positiveButton;

    @SerializedName("negativeButton")
    public MessageButton negativeButton;
}
