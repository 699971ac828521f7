/*
 * Maps one goods entry from JSON through Gson, each field under a key equal to its name; Lombok
 * generates the constructor, builder, equals/hashCode, toString and accessors.
 */
package io.zalvitra.message.models;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class Goods {
    @SerializedName("goodsNm")
    public String goodsNm;
    @SerializedName("goodsCd")
    public String goodsCd;
    @SerializedName("goodsCate")
    public String goodsCate;
    @SerializedName("goodsCateNm")
    public String goodsCateNm;
    @SerializedName("goodsImg")
    public String goodsImg;
    /**
     * These amount and price fields are boxed Long, so they can be null when the JSON omits them.
     */
    @SerializedName("goodsAmt")
    public Long goodsAmt;
    @SerializedName("goodsPrc")
    public Long goodsPrc;
    @SerializedName("goodsSalePrc")
    public Long goodsSalePrc;
    @SerializedName("goodsCnt")
    public Integer goodsCnt;
}
