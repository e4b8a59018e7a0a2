/*
 * Plays an animated GIF on a control. start reads every frame from the URL on the calling thread.
 * A background thread then draws the frames onto an off-screen image the size of the GIF's logical
 * screen and copies that image to the control through a GC made in start. stop clears the volatile
 * aDoRun flag that the loop reads between frames. Each start call opens its own stream, GC and
 * thread.
 */
package com.velnenor.cs.ma3.client.emma.ui.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * GIF animator class
 */
public class GifAnimator {

    /**
     * Written by stop and by the animation thread and read by the loop; it is volatile so a change
     * made on one thread is seen on the other.
     */
    private volatile boolean aDoRun;
    private final Control aCanvas;
    private final URL aUrl;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     *
     * @param pCanvas
     *            Composite where the animation image is located.
     * @param pUrl
     *            URL where the animated gif is located.
     */
    public GifAnimator(Control pCanvas, URL pUrl) {
        aCanvas = pCanvas;
        aUrl = pUrl;
    }

    /**
     * Start GIF animation
     *
     * @throws IOException if the image cannot be read
     */
    public void start() throws IOException {
        final Display vDisplay = aCanvas.getDisplay();
        final ImageLoader vImageLoader = new ImageLoader();
        // An IOException from opening the URL reaches the caller of start before any GC or thread
        // has been made.
        final InputStream vInputStream = aUrl.openStream();
        final ImageData[] vImageDataArray = vImageLoader.load(vInputStream);
        final GC vGC = new GC(aCanvas);
        final Color vBackGroundColor = aCanvas.getBackground();
        Thread vAnimationThread = new Thread("Animator") {

            // Holds the frame currently drawn. Each new frame's Image replaces it after the old
            // one is disposed, so only one frame image is alive at a time.
            private Image aImage;

            @Override
            public void run() {
                int vImageDataIndex = 0;
                ImageData vImageData;
                aDoRun = true;

                // Sized from the loader's logical screen rather than from a single frame, because
                // each frame is drawn at its own x and y offset inside that area.
                final Image vOffScreenImage = new Image(vDisplay, vImageLoader.logicalScreenWidth,
                        vImageLoader.logicalScreenHeight);
                final GC vOffScreenImageGC = new GC(vOffScreenImage);
                vOffScreenImageGC.setBackground(vBackGroundColor);
                vOffScreenImageGC.fillRectangle(0, 0, vImageLoader.logicalScreenWidth, vImageLoader.logicalScreenHeight);

                try {
                    // Create the first image and draw it on the off-screen image
                    vImageData = vImageDataArray[vImageDataIndex];

                    if (null != aImage && !aImage.isDisposed()) {
                        aImage.dispose();
                    }
                    aImage = new Image(vDisplay, vImageData);
                    // Copies the whole frame into the off-screen image at the frame's offset. For
                    // example, a 20x10 frame with x=5 and y=3 fills the area from (5,3) to
                    // (25,13).
                    vOffScreenImageGC.drawImage(aImage, 0, 0, vImageData.width, vImageData.height, vImageData.x,
                            vImageData.y, vImageData.width, vImageData.height);

                    int vRepeatCount = vImageLoader.repeatCount;

                    // With a loader repeat count of zero, the loop runs until stop clears aDoRun.
                    // Otherwise it runs while vRepeatCount is above zero, and that count drops by
                    // one after each full pass through the frames.
                    while (aDoRun && (vImageLoader.repeatCount == 0) || vRepeatCount > 0) {
                        switch (vImageData.disposalMethod) {
                        case SWT.DM_FILL_BACKGROUND:
                            // Fill with the background color before drawing
                            vOffScreenImageGC.setBackground(vBackGroundColor);
                            vOffScreenImageGC.fillRectangle(vImageData.x, vImageData.y, vImageData.width,
                                    vImageData.height);
                            break;
                        case SWT.DM_FILL_PREVIOUS:
                            // Restore the previous image before drawing
                            vOffScreenImageGC.drawImage(aImage, 0, 0, vImageData.width, vImageData.height,
                                    vImageData.x, vImageData.y, vImageData.width, vImageData.height);
                            break;
                        default:
                            break;
                        }

                        // The modulo wraps back to frame 0 after the last frame; with 4 frames the
                        // index runs 1, 2, 3, 0, 1.
                        vImageDataIndex = (vImageDataIndex + 1) % vImageDataArray.length;
                        vImageData = vImageDataArray[vImageDataIndex];

                        aImage.dispose();
                        aImage = new Image(vDisplay, vImageData);

                        vOffScreenImageGC.drawImage(aImage, 0, 0, vImageData.width, vImageData.height, vImageData.x,
                                vImageData.y, vImageData.width, vImageData.height);
                        // Only the finished off-screen composition reaches the control, so a
                        // half-drawn frame is never shown.
                        vGC.drawImage(vOffScreenImage, 0, 0);

                        delay(vImageData.delayTime);

                        // Reaching the last index marks one full pass. With repeatCount 2 and 3
                        // frames, vRepeatCount reaches zero after the frame at index 2 is shown
                        // for the second time, and the loop ends.
                        if (vImageDataIndex == vImageDataArray.length - 1) {
                            vRepeatCount--;
                        }

                    }
                } catch (SWTException pEx) {
                    // The canvas or the image might be destroyed in between checks causing SWTException
                    aLogger.error(EmmaUIErrorCodes.EC_B1_021, "There was an error animating the GIF", pEx);
                    return;
                } finally {
                    if (!vOffScreenImage.isDisposed()) {
                        vOffScreenImage.dispose();
                    }
                    if (!vOffScreenImageGC.isDisposed()) {
                        vOffScreenImageGC.dispose();
                    }
                    if (aImage != null && !aImage.isDisposed()) {
                        aImage.dispose();
                    }
                    // The canvas GC is disposed on the display thread, as disposing it checks the
                    // canvas widget's thread; a canvas disposed by then is left alone.
                    if (!vDisplay.isDisposed()) {
                        vDisplay.asyncExec(() -> {
                            if (!vGC.isDisposed() && !aCanvas.isDisposed()) {
                                vGC.dispose();
                            }
                        });
                    }
                }
            }

            private void delay(int pDelayTime) {
                try {
                    // The frame delay is multiplied by ten to get milliseconds and then raised to
                    // at least 30: a delay of 0 gives 30, 1 gives 40, 2 gives 30, and 3 or more
                    // stays at ten times the value.
                    int vDelayInMS = pDelayTime * 10;
                    if (vDelayInMS < 20) {
                        vDelayInMS += 30;
                    }
                    if (vDelayInMS < 30) {
                        vDelayInMS += 10;
                    }
                    Thread.sleep(vDelayInMS);
                } catch (InterruptedException e) {
                    // ignore, because it works anyway and there is no
                    // restriction on exactness.
                }
            }
        };
        vAnimationThread.start();
    }

    /**
     * Stop GIF animation
     */
    public void stop() {
        // Only clears the flag. The animation thread reads it when the loop next tests its
        // condition, and this method does not wait for that thread to end.
        aDoRun = false;
    }
}
