/*
 * Builds backend URLs from path templates. Each Links constant holds a path with {Name}
 * placeholders, and getFormattedUrl puts BASE_URL in front and fills the placeholders from a map
 * keyed by FormatTypes names. The FormatTypes names match the placeholder names exactly, so a key
 * such as FormatTypes.ObjectId.name() fills {ObjectId}.
 */
package dk.velberel.bnet.api;

import java.util.Map;

/**
 * Backend URLs with named placeholders: each {Name} in a link is a FormatTypes name, filled by
 * getFormattedUrl.
 */
public class UrlHandler {
    public static final String BASE_URL = "https://api.daycare.example";

    public enum FormatTypes {
        ObjectId, NemBornMediaType, MaxResolution, ChildObjectId, InstitutionObjectId, FormId, VoucherType, ProxyObjectId
    }

    public enum Links {
        GET_IMAGE_URL_SIMPLE("/Media/GetImageById/{ObjectId}"),
        MEDIA_IMAGE_URL("/Media/GetImageByIdAndType/{ObjectId}/{NemBornMediaType}"),
        MEDIA_IMAGE_URL_MAX_REZ("/Media/GetImageByIdAndType/{ObjectId}/{NemBornMediaType}?maxResolution={MaxResolution}"),
        GET_FILE_URL("/Media/GetFileByIdAndType/{ObjectId}/{NemBornMediaType}"),
        GET_CONTRACT_SIGNING_FORM("/Contract/Form/{ChildObjectId}/{InstitutionObjectId}"),
        GET_CONTRACT_SIGNING_FORM_WITH_ID("/Contract/Form/{ChildObjectId}/{InstitutionObjectId}/{FormId}"),
        SEND_CONTRACT_SIGNING_FORM_ITEM_MULTI_PART("/Contract/MultiPartForm/{ChildObjectId}/{InstitutionObjectId}"),
        GET_VOUCHER_FORM_WITH_TYPE("/voucher/form/{ChildObjectId}/{InstitutionObjectId}?voucherType={VoucherType}"),
        GET_VOUCHER_FORM_WITH_ID("/voucher/form/{ChildObjectId}/{InstitutionObjectId}/{FormId}"),
        SEND_VOUCHER_FORM_ITEM_MULTI_PART("/voucher/MultiPartForm/{ChildObjectId}/{InstitutionObjectId}"),
        GET_VACCINATION_FORM("/Vaccination/Form/{ChildObjectId}/{InstitutionObjectId}"),
        GET_VACCINATION_FORM_WITH_ID("/Vaccination/Form/{ChildObjectId}/{InstitutionObjectId}/{FormId}"),
        SEND_VACCINATION_FORM_ITEM_MULTI_PART("/Vaccination/MultiPartForm/{ChildObjectId}/{InstitutionObjectId}"),
        GET_CONTACT_INFO_FORM("/users/{ProxyObjectId}/contactinfo/form"),
        SEND_CONTACT_INFO_FORM("/users/{ProxyObjectId}/contactinfo/MultiPartForm");

        private final String path;

        Links(String path) {
            this.path = path;
        }

        /** @param values FormatTypes name to value; a null value is written as "null". */
        public String getFormattedUrl(Map<String, String> values) {
            String url = BASE_URL + path;
            // Each entry replaces every occurrence of its placeholder, so GET_IMAGE_URL_SIMPLE
            // with {ObjectId=42} gives BASE_URL + "/Media/GetImageById/42". A key with no
            // placeholder in the path has no effect, and a placeholder with no key stays in the
            // URL as the literal text {Name}.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                url = url.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
            }
            return url;
        }
    }
}
