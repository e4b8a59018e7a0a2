/*
 * Chooses and builds the instruction Animation for a connected product from its InstructionType.
 * Each public factory method reads the type, switches over it, and hands off either to
 * ProductAnimationFactory or to an accessory-specific builder or animation class. The two methods
 * pass ProductAnimationFactory a flag that differs between the detected and connect cases. Types
 * without a case yield null. Any exception raised while building is logged with a method-specific
 * error code and also turned into null, so callers must handle a null Animation.
 */
package com.velnenor.cs.ma3.updateservice.ui.animation.instruction;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.fc.domain.product.ProductConnectionInfo;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.ui.animation.Animation;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory.CollinsAnimationBuilder;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory.CostanzaAnimationBuilder;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory.LanceAnimationBuilder;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory.LiveViewAnimationBuilder;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.accessory.NewmanAnimationBuilder;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic.PcCardConnectAnimation;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.generic.ProductAnimationFactory;
import com.velnenor.cs.ma3.updateservice.ui.animation.instruction.wm.ConnectWinMobileAnimation;

/**
 * Factory for creating instruction animations.
 */
public class InstructionAnimationFactory {

    /**
     * One logger is shared by all the static factory methods and is used only in their catch
     * blocks.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The private constructor keeps the class static-only, so it can never be instantiated from
     * outside.
     */
    private InstructionAnimationFactory(){
        // intentionally left blank.
    }

    public static Animation createPhoneDetectedAnimation(ProductConnectionInfo connectionInfo) {
        // The type is read before the try block, so a null connectionInfo throws
        // NullPointerException to the caller instead of being logged and turned into null.
        InstructionType instructionType = connectionInfo.getInstructionType();
        try {
            // Switching on a null instructionType throws NullPointerException inside the try
            // block, and the catch below logs it and returns null.
            switch (instructionType) {
            case FAST_PORT_2:
            case FAST_PORT_5:
            case FAST_PORT_CALL:
            case FAST_PORT_C:
            case FAST_PORT_C_FIXED_BATTERY:
            case MICRO_USB_C:
            case MICRO_USB_HOME:
            case MICRO_USB_VOLUME_DOWN:
            case TABLET_MICRO_USB_VOLUME_DOWN:
            case MCIRO_USB_CALL:
            case X10MINI:
            case X10:
                // The same twelve product types go through ProductAnimationFactory in
                // createConnectPhoneAnimation, which passes false instead of true.
                return ProductAnimationFactory.createAnimation(connectionInfo, true);
            // LIVEVIEW gets the builder's ready animation here, but its connect animation in
            // createConnectPhoneAnimation.
            case LIVEVIEW:
                return new LiveViewAnimationBuilder().createReadyAnimation();
            // Only the twelve product types and LIVEVIEW have a detected animation, so CARD_SLOT,
            // NEWMAN, X1, X2 and the other accessory types return null here.
            default:
                // currently animation does not exist
                return null;
            }
        } catch (Exception e) {
            // Catching Exception means any failure inside a builder is logged and never reaches
            // the caller, and EC_B6_032 marks this detected path.
            aLogger.error(
                    UpdateServiceErrorCodes.EC_B6_032,
                    "Exception when creating phone detected animation for '"
                    + connectionInfo + "' : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * This method covers the detected method's twelve product types and LIVEVIEW, plus CARD_SLOT,
     * the other accessory types, and the X1/X2 pair.
     */
    public static Animation createConnectPhoneAnimation(ProductConnectionInfo connectionInfo) {
        InstructionType instructionType = connectionInfo.getInstructionType();
        try {
            switch (instructionType) {
            case CARD_SLOT:
                return new PcCardConnectAnimation();
            case FAST_PORT_2:
            case FAST_PORT_5:
            case FAST_PORT_CALL:
            case FAST_PORT_C:
            case FAST_PORT_C_FIXED_BATTERY:
            case MICRO_USB_C:
            case MICRO_USB_HOME:
            case MCIRO_USB_CALL:
            case MICRO_USB_VOLUME_DOWN:
            case TABLET_MICRO_USB_VOLUME_DOWN:
            case X10MINI:
            case X10:
                // These are the same twelve product types as the detected method, but the flag
                // passed here is false.
                return ProductAnimationFactory.createAnimation(connectionInfo, false);
            case LIVEVIEW:
                return new LiveViewAnimationBuilder().createConnectAnimation();
            case NEWMAN:
                return new NewmanAnimationBuilder().createConnectAnimation();
            case ACCESSORY_USB_MICRO_BACK:
                return new LanceAnimationBuilder().createConnectAnimation();
            case COLLINS_STYLE_ACCESSORY_USB_MICRO_BACK:
                // Only the Collins builder receives connectionInfo, because its cable images and
                // positions depend on the product's socket placement through
                // CollinsStyleCableGraphics.
                return new CollinsAnimationBuilder().createConnectAnimation(connectionInfo);
            case SMARTWATCH_2:
                return new CostanzaAnimationBuilder().createConnectAnimation();
            case X1:
            case X2:
                // X1 and X2 share one animation class, which is given the instruction type itself.
                return new ConnectWinMobileAnimation(instructionType);
            default:
                return null;
            }
        } catch (Exception e) {
            // Failures are handled the same way as on the detected path, but logged with error
            // code EC_B6_030.
            aLogger.error(UpdateServiceErrorCodes.EC_B6_030,
                    "Exception when creating connect phone animation for '" + connectionInfo
                    + "' : " + e.getMessage(), e);
            return null;
        }
    }

    public static Animation createConnectConnectorAnimation(ProductConnectionInfo connectionInfo) {
        return null;
    }
}
