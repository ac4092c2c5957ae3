package enums;

/* Enum: ActivityIdEnum
 * -----------------------------------------------------------------
 * This enum represents key strings to identify activities which use
 * different layouts. This is needed in case to decide which layout
 * should be used when record is not found (Voice or not voice
 * recording) and when additional container info from user is needed.
 */
public enum ActivityIdEnum {
    A_MAIN,
    A_REC_FAILED,
    A_REC_OK,
    A_MAN_INP,
    A_TAKE_MORE
}
