/*
 * Adds nothing to ECSGenericFactoryUtils; product factories inherit its helpers through it.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

public class ECSProductServiceFactoryUtils extends ECSGenericFactoryUtils {
}
