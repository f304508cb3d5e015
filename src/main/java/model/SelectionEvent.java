/*
 * Plain constants with no fields; values() returns them in declaration order.
 */
package model;

/**
 * An action that a list offers for its selected rows.
 */
public enum SelectionEvent {
    DELETE,
    ADD,
    MOVE,
    BLOCK_ALL,
    SEND_SMS,
    BLOCK,
    UNBLOCK,
    INFO,
    CALL_LOG,
    CONTACTS
}
