/*
 * Data holder pairing an exit code string with a message text.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class ExitMeetingData {
    String exitCode;
    String msg;
}
