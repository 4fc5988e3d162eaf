/*
 * Chooses display text for generic form items: the string resource named by the translation key if
 * it resolves to non-empty text, else the item's value or the field's display name, else the
 * literal "no translation". Form fields also get "*" appended when they are required.
 */
package dk.velberel.bnet.utils

import android.content.Context
import android.text.TextUtils

import dk.velberel.bnet.area.genericform.models.GenericFormField
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue

import org.apache.commons.lang3.BooleanUtils

class TranslationManager {

    companion object {
        /**
         * Example: a key with no matching string resource and value "Red" gives "Red"; a null key
         * and a null value give "no translation".
         */
        fun getDisplayNameForDropdownItem(item: GenericFormPickerValue, context: Context): String? {
            val NO_TRANSLATION = "no translation"
            var translation: String? = NO_TRANSLATION

            //Display name using value if no translation key
            if (item.translationKey != null) {
                val translationKeyString = getStringResourceByName(item.translationKey, context)

                // Empty here means the key named no resource, because getStringResourceByName
                // returns "" for an id of 0, or else the resource text itself is empty.
                if (TextUtils.isEmpty(translationKeyString)) {
                    if (item.value != null) {
                        translation = item.value
                    }
                }else{
                    translation = translationKeyString
                }
            } else if (item.value != null) {
                translation = item.value
            }

            return translation
        }

        fun getDisplayNameForFormField(field: GenericFormField, context: Context): String? {
            val NO_TRANSLATION = "no translation"
            var translation: String? = NO_TRANSLATION

            //Display name using the field's display name if no translation key
            if (field.translationKey != null) {
                val translationKeyString = getStringResourceByName(field.translationKey, context)

                if (TextUtils.isEmpty(translationKeyString)) {
                    if (field.displayName != null) {
                        translation = field.displayName
                    }
                }else{
                    translation = translationKeyString
                }
            } else if (field.displayName != null) {
                translation = field.displayName
            }

            //Add asterisk if field is mandatory
            translation = if (BooleanUtils.isTrue(field.isRequired)) {
                // translation cannot be null here, because every assignment above is guarded by a
                // null or emptiness check, so a required field yields its text plus "*";
                // BooleanUtils.isTrue counts a null isRequired as not required.
                translation.plus("*")
            }else{
                translation
            }

            return translation
        }

        fun getStringResourceByName(aString: String, context: Context): String? {
            val packageName = context.packageName
            // getIdentifier returns 0 when no string of that name exists in the app's package.
            val resId: Int = context.getResources().getIdentifier(aString, "string", packageName)
            return if (resId == 0) {
                ""
            }else{
                context.getString(resId)
            }
        }
    }
}
