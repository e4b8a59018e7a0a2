package com.velnenor.cs.ma.domain.identifier.type;

/**
 * Constants for format of Hardware Identifier names.
 * <!--
 * CHECKSTYLE:OFF: JavadocVariable (no comment needed for const)
 * -->
 */
public interface HWIdentifierNames {

    /**
     * This value equals ExternalIdentifierNameConstants.MODEL_NAME_CATEGORY.
     */
    String MODEL = "Model";
    String HWID = "HWId";
    String HW_PLATFORM = "HWPlatform";
    String HW_VARIANT_ID = "HWVariantId";
    String FLASH_MEMORY_SIZE = "FlashMemorySize";

}
