/*
 * The JSON body of every server request, written under the SerializedName keys. The Lombok
 * constructor sets the 23 final fields in declaration order, so callers pass them by position and
 * put null in the slots they don't use; the four boxed fields after them have setters and stay
 * null unless a setter is called.
 */
package sdk.core.internal.model;

import com.google.gson.annotations.SerializedName;

import io.zalvitra.message.models.Goods;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The body of every request to the server. The constructor takes the 23 positional slots; the
 * values that have no slot are set afterwards by StringUtils' builders.
 */
@RequiredArgsConstructor
@EqualsAndHashCode
@ToString
@Getter
public class ApiRequest {
    @SerializedName("serviceKey")
    public final String serviceKey;             // 1
    /**
     * StringUtils' agreement request puts "MA" in this slot and leaves slot 3 null, while its
     * campaign and session requests do the opposite.
     */
    @SerializedName("platformCode")
    public final String platformCode;           // 2, requests to BASE_URL
    @SerializedName("eventPlatformCode")
    public final String eventPlatformCode;      // 3, requests to API_URL and DISPATCH_URL
    /**
     * Session requests put their code ("ASS" or "ASE") here, while agreement and campaign requests
     * put "AS" here and their own code in slot 9.
     */
    @SerializedName("eventType")
    public final String eventType;              // 4
    @SerializedName("deviceId")
    public final String deviceId;               // 5
    @SerializedName("sendId")
    public final String sendId;                 // 6
    @SerializedName("bhParam")
    public final String bhParam;                // 7
    @SerializedName("uiParam")
    public final String uiParam;                // 8
    @SerializedName("eventCode")
    public final String eventCode;              // 9
    @SerializedName("memberId")
    public final String memberId;               // 10
    @SerializedName("screenName")
    public final String screenName;             // 11
    @SerializedName("keyword")
    public final String keyword;                // 12
    @SerializedName("orderNumber")
    public final String orderNumber;            // 13
    @SerializedName("deviceInfo")
    public final DeviceInfo deviceInfo;         // 14
    @SerializedName("memberInfo")
    public final MemberInfo memberInfo;         // 15
    @SerializedName("goods")
    public final List<Goods> goods;             // 16
    @SerializedName("category")
    public final CategoryInfo category;         // 17
    @SerializedName("customData")
    public final Map<String, Object> customData; // 18
    @SerializedName("sId")
    public final String sId;                    // 19
    @SerializedName("bId")
    public final String bId;                    // 20
    @SerializedName("actionCode")
    public final String actionCode;             // 21
    @SerializedName("clickContents")
    public final String clickContents;          // 22
    /**
     * Reordering or inserting a field shifts every later slot, so a caller that passes arguments
     * by position would fill the wrong key, with no compile error when the types match.
     */
    @SerializedName("clickEvent")
    public final ClickEvent clickEvent;         // 23

    /**
     * Boxed, so a request that never calls its setter carries null, not false.
     */
    @Setter
    @SerializedName("agreed")
    public Boolean agreed;
    @Setter
    @SerializedName("campaigns")
    public List<CampaignInfo> campaigns;
    @Setter
    @SerializedName("directOpen")
    public Boolean directOpen;
    @Setter
    @SerializedName("sessionTerminate")
    public Boolean sessionTerminate;
}
