package sdk.core.internal.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A delivered push campaign, as stored under KEY_CAMPAIGNS and reported to the server.
 */
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class CampaignInfo {
    @SerializedName("campaignKey")
    public String campaignKey;
    @SerializedName("campaignType")
    public String campaignType;
    @SerializedName("pushMessageCount")
    public String pushMessageCount;
}
