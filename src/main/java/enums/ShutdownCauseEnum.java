package enums;

/* Enum: ShutdownCauseEnum
 * -----------------------------------------------------------------
 * This enum contains strings which represent possible causes of
 * application shutdown.
 *
 */
public enum ShutdownCauseEnum {
    CAUSE_NO,
    CAUSE_EXCEPTION,
    CAUSE_USER_CLOSE
}
