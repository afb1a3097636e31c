package com.config.model;

import java.io.Serializable;
import java.util.List;

/**
 * A room of /gateway/listGatewaysConfig with the gateways configured in it. gateways may be null
 * or empty for a room without a gateway.
 */
public class RoomGateway implements Serializable {
    private int roomId;
    private String roomNo;
    private List<RoomGatewayCfg> gateways;

    public int getRoomId() {
        return roomId;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public List<RoomGatewayCfg> getGateways() {
        return gateways;
    }
}
