/*
 * Lists form field kinds; Gson matches them by exact constant name, so renaming a constant changes
 * which JSON values parse.
 */
package dk.velberel.bnet.area.genericform.models

enum class GenericFormFieldType {
    InputText,
    InputDate,
    InputDropDown,
    InputNumeric,
    InputImage,
    InputImages,
    InputFile,
    InputSignature,
    InputContract,
    ShowHeader,
    ShowTextBody,
    ShowIconValue,
    ShowAvatar,
    ShowImage,
    ShowFile,
    ShowDate,
    Unknown
}
