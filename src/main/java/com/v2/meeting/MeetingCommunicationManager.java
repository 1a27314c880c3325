/*
 * Declares an empty public class with no fields or methods.
 */
package com.v2.meeting;

public class MeetingCommunicationManager {
}
