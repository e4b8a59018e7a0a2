/*
 * Plain stand-in for osds.dll (Windows), the OS device service library that enumerates the USB
 * devices attached to the host (with their parent and child nodes), finds the USB location of a
 * device by its unique id, and calls back into Java when a device is added or removed.
 *
 * The attached devices are the stand-in phone of phone.h, present from the start when its
 * description is found: one device node (unique id USB\VID_vvvv&PID_pppp\<serial>, the parent
 * hub's id, VID/PID, serial and names), whose USB location is the hub path and port of the
 * description; and beside it, in the same way, the stand-in YubiKey of the description that the
 * system property stubs.yubikey names (default stubs/native/yubikey.txt): a key that the user has
 * plugged in, whose one-time passwords the user types, as the key would. Any other id has no location (null, which the callers treat as "no location"), the
 * phone has no child nodes, and the callback interface is accepted but never called, as the phone
 * is never plugged in or out while the program runs.
 *
 * Serves: com.velnenor.cs.osdeviceservice.impl.NativeLayerImpl (bundle 123, implements
 * com.velnenor.cs.osdeviceservice.api.NativeLayerInterface) and
 * com.velnenor.cs.osdeviceservice.win32.x86.NativeLayerImpl (bundle 124, implements
 * com.velnenor.cs.osdeviceservice.win32.x86.NativeLayerInterface).
 */
#include "phone.h"

/* The description of the stand-in YubiKey (serial, vid, pid, name, parent, as for the phone). */
#define YUBIKEY_DEFAULT "stubs/native/yubikey.txt"

static jobject emptyList(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    if (cls == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (init == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, cls, init);
}

static jobject uniqueDeviceId(JNIEnv *env, const char *pId)
{
    jclass cls = (*env)->FindClass(env, "com/velnenor/cs/osdeviceservice/api/UniqueDeviceId");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, pId));
}

/* Adds the device node of a description to the list. */
static void addDeviceNode(JNIEnv *env, jobject list, struct phone *device)
{
    char id[PHONE_TEXT];
    jclass vidPidClass;
    jclass nodeClass;
    jobject vidPid;
    jobject node;
    jstring name;
    phone_unique_id(device, id);
    vidPidClass = (*env)->FindClass(env, "com/velnenor/cs/osdeviceservice/api/VidPid");
    vidPid = (*env)->NewObject(env, vidPidClass, (*env)->GetMethodID(env, vidPidClass, "<init>", "(II)V"),
        (jint) device->vid, (jint) device->pid);
    nodeClass = (*env)->FindClass(env, "com/velnenor/cs/osdeviceservice/api/DeviceNode");
    name = (*env)->NewStringUTF(env, device->name);
    node = (*env)->NewObject(env, nodeClass, (*env)->GetMethodID(env, nodeClass, "<init>",
        "(Lcom/velnenor/cs/osdeviceservice/api/UniqueDeviceId;Lcom/velnenor/cs/osdeviceservice/api/UniqueDeviceId;"
        "Ljava/lang/String;Lcom/velnenor/cs/osdeviceservice/api/VidPid;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;Ljava/lang/String;)V"),
        uniqueDeviceId(env, id), uniqueDeviceId(env, device->parent), name, vidPid, name,
        (*env)->NewStringUTF(env, device->serial), (*env)->NewStringUTF(env, "USB"), name);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add",
        "(Ljava/lang/Object;)Z"), node);
}

/* The device list: the phone and the YubiKey of their descriptions, where found. */
static jobject connectedDevices(JNIEnv *env)
{
    jobject list = emptyList(env);
    struct phone device = {0};
    if (list == NULL) {
        return list;
    }
    if (phone_load(env, &device)) {
        addDeviceNode(env, list, &device);
    }
    if (phone_load_device(env, &device, "stubs.yubikey", YUBIKEY_DEFAULT)) {
        addDeviceNode(env, list, &device);
    }
    phone_free(&device);
    return list;
}

/* The phone's USB location, for its unique id; null for any other id. */
static jobject usbLocation(JNIEnv *env, jstring pUniqueDeviceId)
{
    struct phone phone = {0};
    char id[PHONE_TEXT];
    const char *chars;
    int isPhone;
    jclass cls;
    jobject location = NULL;
    if (pUniqueDeviceId == NULL || !phone_load(env, &phone)) {
        return NULL;
    }
    phone_unique_id(&phone, id);
    chars = (*env)->GetStringUTFChars(env, pUniqueDeviceId, NULL);
    isPhone = strcmp(chars, id) == 0;
    (*env)->ReleaseStringUTFChars(env, pUniqueDeviceId, chars);
    if (isPhone) {
        cls = (*env)->FindClass(env, "com/velnenor/cs/osdeviceservice/api/USBLocation");
        location = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;J[Ljava/lang/String;[JLjava/lang/String;)V"),
            (*env)->NewStringUTF(env, phone.hub), (jlong) phone.port, NULL, NULL,
            (*env)->NewStringUTF(env, phone.speed));
    }
    phone_free(&phone);
    return location;
}

/* com.velnenor.cs.osdeviceservice.impl.NativeLayerImpl */

JNIEXPORT void JNICALL Java_com_velnenor_cs_osdeviceservice_impl_NativeLayerImpl_setCallbackInterface
  (JNIEnv *env, jobject self, jobject pCallbackInterface)
{
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_impl_NativeLayerImpl_getDeviceNodeForConnectedDevices
  (JNIEnv *env, jobject self)
{
    return connectedDevices(env);
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_impl_NativeLayerImpl_getUSBLocationForUniqueDeviceId
  (JNIEnv *env, jobject self, jstring pUniqueDeviceId)
{
    return usbLocation(env, pUniqueDeviceId);
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_impl_NativeLayerImpl_getUSBCompanionLocation
  (JNIEnv *env, jobject self, jstring pUniqueDeviceId, jlong pComponentType)
{
    return NULL;
}

/* com.velnenor.cs.osdeviceservice.win32.x86.NativeLayerImpl */

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_win32_x86_NativeLayerImpl_getDeviceNodeForConnectedDevices
  (JNIEnv *env, jobject self)
{
    return connectedDevices(env);
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_osdeviceservice_win32_x86_NativeLayerImpl_setCallbackInterface
  (JNIEnv *env, jobject self, jobject callback)
{
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_win32_x86_NativeLayerImpl_getUSBLocationForUniqueDeviceId
  (JNIEnv *env, jobject self, jstring deviceInstanceId)
{
    return usbLocation(env, deviceInstanceId);
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_win32_x86_NativeLayerImpl_getDeviceNodeForConnectedChildDevices
  (JNIEnv *env, jobject self, jstring parentDeviceInstanceId)
{
    return emptyList(env);
}
