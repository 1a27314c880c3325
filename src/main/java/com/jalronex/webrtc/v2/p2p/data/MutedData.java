/*
 * Lombok data holder wrapping a single muted flag that starts false.
 */
package com.jalronex.webrtc.v2.p2p.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MutedData {
    private boolean muted = false;
}
