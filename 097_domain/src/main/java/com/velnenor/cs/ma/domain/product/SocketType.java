package com.velnenor.cs.ma.domain.product;

/**
 * This is a socket type, it is very possible that the enum values might change, this should not be a problem since the
 * sockets are always assigned to a device. So going back from a device and get the sockets should always work.
 *
 */
public enum SocketType {

    /**
     * toString() returns the description, so valueOf(toString()) fails for these constants;
     * persist name() instead.
     */
    FastPort("Fast Port"), USB_Mini_B("USB mini-B"), USB_Micro("USB Micro-B"), Marianne("Marianne"), CardSlot("Card slot");

    private final String aDescription;

    private SocketType(String pDescription) {
        aDescription = pDescription;
    }

    /**
     * Description of the socket type
     *
     * @return Description
     */
    public String getDescription() {
        return aDescription;
    }

    /**
     * Returns the description rather than the constant name.
     */
    @Override
    public String toString() {
        return aDescription;
    }

}
