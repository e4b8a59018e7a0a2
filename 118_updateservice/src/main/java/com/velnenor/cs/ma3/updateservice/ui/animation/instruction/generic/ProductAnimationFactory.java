/*
 * Turns a product's connection info into a setup animation. The layout, socket type, socket
 * placement and flash-mode button are read from the info. The layout selects a product-info class
 * that knows the image and its coordinates, and that info goes to a connect builder or a
 * release-button builder. The chosen builder produces the animation.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic;

import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.fc.domain.product.ProductConnectionInfo;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;

public class ProductAnimationFactory {

    /**
     * A private constructor that leaves only the static methods for use.
     */
    private ProductAnimationFactory() {
    }

    /**
     * Create and return a setup animation.
     *
     * @param connInfo the product connection info
     * @param releaseButton <code>true</code> for a release-button animation, <code>false</code> for a connect animation
     * @return the animation
     */
    public static Animation createAnimation(ProductConnectionInfo connInfo,
             boolean releaseButton) {
        // The flash-mode button is read once and passed both to the product info and to the
        // builder.
        PhysicalLayout layout = connInfo.getPhysicalLayout();
        SocketType socketType = connInfo.getSocketType();
        SocketPlacement socketPlacement = connInfo.getSocketPlacement();
        FlashModeButton flashModeButton = connInfo.getFlashModeButton();

        ProductAnimationInfo productInfo
                = getProductAnimationInfo(layout, socketType, socketPlacement, flashModeButton);

        AbstractProductAnimationBuilder animationBuilder = null;
        // A false releaseButton picks the connect sequence and true picks the release-button
        // sequence. Both builders take the same two arguments.
        if (!releaseButton) {
            animationBuilder
                    = new ConnectProductAnimationBuilder(productInfo, flashModeButton);
        } else {
            animationBuilder
                    = new ReleaseButtonAnimationBuilder(productInfo, flashModeButton);
        }
        return animationBuilder.createAnimation();
    }

    /**
     * Maps each physical layout to a product-info instance, passing through only the arguments
     * that class takes.
     */
    static ProductAnimationInfo getProductAnimationInfo(PhysicalLayout layout,
            SocketType socketType, SocketPlacement socketPlacement,
            FlashModeButton flashModeButton) {
        // Stays null for any layout without a case below, and that null then reaches the builder
        // constructor.
        ProductAnimationInfo productInfo = null;
        // Switching on a null layout throws NullPointerException before any case is checked.
        switch (layout) {
            case PHONE_GENERIC:
                productInfo
                        = new GenericPhoneInfo(socketType, socketPlacement, flashModeButton);
                break;
            case PHONE_CLAM_SHELL:
                productInfo
                        = new ClamshellPhoneInfo(socketType, socketPlacement, flashModeButton);
                break;
            case PHONE_STICK:
                productInfo
                        = new StickPhoneInfo(socketType, socketPlacement, flashModeButton);
                break;
            case PHONE_SLIDER_OPEN:
                productInfo
                        = new OpenSliderPhoneInfo(socketType, socketPlacement, flashModeButton);
                break;
            case PHONE_SLIDER:
                productInfo
                        = new SliderPhoneInfo(socketType, socketPlacement, flashModeButton);
                break;
            case PHONE_QWERTY:
                productInfo
                        = new QwertyPhoneInfo(socketType, socketPlacement, flashModeButton);
                break;
            case PHONE_TOUCH:
            // Both touch layouts fall through to one TouchPhoneAngularInfo built with the socket
            // type.
            case PHONE_TOUCH_ONE_BUTTON:
                productInfo
                        = new TouchPhoneAngularInfo(socketType, socketPlacement, flashModeButton);
                break;
            case PHONE_TOUCH_ANGULAR_0_BUTTONS:
                // The zero-button angular layouts use a constructor that takes an explicit image
                // path and no socket type, so the image differs per layout.
                productInfo
                        = new TouchPhoneAngularInfo(socketPlacement, flashModeButton,
                                "animations/phone_touch_angular_0_buttons.png");
                break;
            case PHONE_TOUCH_ANGULAR_0_BUTTONS_TRANSPARENT_BELT:
                productInfo
                        = new TouchPhoneAngularInfo(socketPlacement, flashModeButton,
                                "animations/phone_touch_angular_0_buttons_transparent_belt.png");
                break;
            case TABLET_TOUCH_ANGULAR_0_BUTTONS:
                productInfo
                        = new TabletAngularInfo(socketPlacement, flashModeButton,
                                "animations/tablet_touch_angular_0_buttons.png");
                break;
            case PHONE_TOUCH_ROUNDED_3_BUTTONS:
                // Rounded touch phones share one class, and the last argument gives the button
                // count: 3 here and 4 in the next case.
                productInfo
                        = new TouchPhoneRoundedInfo(socketType, socketPlacement, flashModeButton, 3);
                break;
            case PHONE_TOUCH_ROUNDED_4_BUTTONS:
                productInfo
                        = new TouchPhoneRoundedInfo(socketType, socketPlacement, flashModeButton, 4);
                break;
        }
        return productInfo;
    }
}
