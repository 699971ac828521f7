/*
 * Mutable Gson bean of a member's identity and contact details. Every field is a plain string and
 * may be null, so the birth date and phone number carry whatever format the caller supplies.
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
 * The member details that setMember sends and stores.
 */
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class MemberInfo {
    @SerializedName("memberId")
    public String memberId;
    @SerializedName("name")
    public String name;
    @SerializedName("sex")
    public String sex;
    @SerializedName("birth")
    public String birth;
    @SerializedName("phoneNumber")
    public String phoneNumber;
}
