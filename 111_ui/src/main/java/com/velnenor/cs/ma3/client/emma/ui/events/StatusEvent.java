/*
 * Payload posted on the status topic, pairing an image with a message; both fields stay mutable
 * after construction and nothing checks either for null.
 */
package com.velnenor.cs.ma3.client.emma.ui.events;

import org.eclipse.swt.graphics.Image;

public class StatusEvent {
    private Image aImage;
    private String aMessage;

    public StatusEvent(Image pImage, String pMessage) {
        aImage = pImage;
        aMessage = pMessage;
    }

    public String getMessage() {
        return aMessage;
    }

    public void setMessage(String pMessage) {
        aMessage = pMessage;
    }

    public Image getImage() {
        return aImage;
    }

    public void setImage(Image pImage) {
        aImage = pImage;
    }

    @Override
    public String toString() {
        // String concatenation prints "null" for an absent image or message.
        return aImage+"/"+aMessage;
    }
}
