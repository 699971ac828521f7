package sdk.core.internal.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import sdk.core.internal.model.ApiRequest;
import sdk.core.internal.model.CampaignInfo;
import sdk.core.internal.model.MemberInfo;

/**
 * String helpers and the builders of the requests that several senders share.
 */
public final class StringUtils {
    /** The pattern that configure parses stored dates with. */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** URL-encodes a value for a query parameter. */
    public static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Appends a query parameter to a URL; a blank URL gives "". */
    public static String format(String url, String parameter) {
        if (isBlank(url)) return "";
        return url + (url.contains("?") ? "&" : "?") + parameter;
    }

    /** An agreement ("AP", "AA" or "AN") and its yes or no. */
    public static ApiRequest buildAgreementRequest(String serviceKey, String deviceId, String sendId, String code, boolean agreed) {
        ApiRequest request = new ApiRequest(serviceKey, "MA", null, "AS", deviceId, sendId,
                null, null, code, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null,
                null);
        request.setAgreed(agreed);
        return request;
    }

    /** A push campaign event ("PR", "PD" or "PO") for the given campaigns. */
    public static ApiRequest buildCampaignRequest(String serviceKey, String deviceId, String sendId, String code, String memberId,
                                                  MemberInfo memberInfo, boolean directOpen, List<CampaignInfo> campaigns) {
        ApiRequest request = new ApiRequest(serviceKey, null, "MA", "AS", deviceId, sendId,
                null, null, code, memberId, null,
                null, null, null, memberInfo, null, null,
                null, null, null, null, null,
                null);
        request.setDirectOpen(directOpen);
        request.setCampaigns(campaigns);
        return request;
    }

    /** A session start ("ASS") or end ("ASE"); terminate marks an end caused by the task's removal. */
    public static ApiRequest buildSessionRequest(String serviceKey, String deviceId, String sendId, String memberId,
                                                 MemberInfo memberInfo, String code, boolean terminate) {
        ApiRequest request = new ApiRequest(serviceKey, null, "MA", code, deviceId, sendId,
                null, null, null, memberId, null,
                null, null, null, memberInfo, null, null,
                null, null, null, null, null,
                null);
        request.setSessionTerminate(terminate);
        return request;
    }
}
