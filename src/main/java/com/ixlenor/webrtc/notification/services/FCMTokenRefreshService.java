/*
 * Declares an empty class with no members, so it does nothing.
 */
package com.ixlenor.webrtc.notification.services;

public class FCMTokenRefreshService {

}
