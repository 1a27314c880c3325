/*
 * Declares an empty class with no fields or methods.
 */
package com.ixlenor.webrtc.jsondata;

public class Statistics {

}
