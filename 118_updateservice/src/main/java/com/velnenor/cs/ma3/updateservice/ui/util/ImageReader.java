/*
 * Loads images from class-loader resources or URLs with ImageIO, passes them through
 * ImageUtils.toCompatibleImage and can wrap them in an ImageIcon. Read failures and missing
 * resources are logged with separate error codes and give null instead of an exception.
 */
package com.velnenor.cs.ma3.updateservice.ui.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageReader {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    public static ImageIcon readImageIcon(String path) {
        BufferedImage bImg = readImage(path);
        return new ImageIcon(bImg);
    }

    public static ImageIcon readImageIcon(String path, ClassLoader classLoader) {

        return new ImageIcon(readImage(path, classLoader));
    }

    public static BufferedImage readImage(String path, ClassLoader classLoader) {
        BufferedImage img = null;
        // Resource names are resolved relative to the loader's root, for example
        // "images/logo.png", without a leading slash.
        URL resource = classLoader.getResource(path);
        if (resource != null) {
            try {
                img = ImageUtils.toCompatibleImage(ImageIO.read(resource));
            } catch (IOException e) {
                aLogger.error(UpdateServiceErrorCodes.EC_B6_00F, "Failed to read image file: " + path, e);
            }
        } else {
            // A missing resource is told apart from an unreadable one by its error code, and it
            // returns null without attempting a read.
            aLogger.error(UpdateServiceErrorCodes.EC_B6_010, "Image file not found: " + path);
        }
        return img;
    }

    public static BufferedImage readImage(String path) {
        // Uses this class's own loader, so only resources that loader can see are found. Callers
        // whose images live elsewhere pass their own loader to the other overload.
        return readImage(path, ImageReader.class.getClassLoader());
    }

    public static BufferedImage readImage(URL url) {
        BufferedImage img = null;
        try {
            img = ImageUtils.toCompatibleImage(ImageIO.read(url));
        } catch (IOException e) {
            // Connection or decoding I/O errors on the URL end up here, and the method still
            // returns null.
            aLogger.error(UpdateServiceErrorCodes.EC_B6_011, "Failed to read image from url: " + url, e);
        }
        return img;
    }

    private ImageReader() {
        //Should not be instantiated
    }
}
