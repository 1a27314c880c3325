/*
 * A deep link's string payload, tagged by the OAUTH or ROOM int constant.
 */
package com.v2.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class DeepLinkData {
    public static final int OAUTH = 0;
    public static final int ROOM = 1;

    String data;
    int type;
}
