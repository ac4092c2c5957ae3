package enums;

/* Enum: SessionMode
 * -----------------------------------------------------------------
 * This enumeration represents the mode which is used, one of them are chosen
 * depending on whether user wants to take photo of container number or scan
 * barcode.
 */
public enum SessionMode {
    M_RECOG,
    M_NO_RECOG
}
