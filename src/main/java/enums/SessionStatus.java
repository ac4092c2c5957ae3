package enums;

/* Enum: SessionStatus
 * -----------------------------------------------------------------
 * This enumeration represents whether session is in process or finished
 * ( report has been made ).
 *
 */
public enum SessionStatus {
    S_FINISHED,
    S_IN_PROGRESS
}
