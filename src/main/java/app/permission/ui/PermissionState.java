/*
 * The three states PermissionController distinguishes when deciding its next step.
 */
package app.permission.ui;

public enum PermissionState {
    CAN_ASK_PERMISSION,
    SHOULD_SHOW_PERMISSION_RATIONALE,
    PERMISSION_GRANTED,
}
